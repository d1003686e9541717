#!/bin/bash
# Unpack AAR/apklib files copied by maven-dependency-plugin, put their classes on the
# class path (target/classes, or target/test-classes for androidx.test), and run aapt.
set -euo pipefail
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res) PKGS=()
for f in $T/aar-files/*; do
  n=$(basename "${f%.*}"); d=$T/aar/$n; mkdir -p $d; a=$(readlink -f "$f"); (cd $d && jar xf "$a")
  case $n in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f $d/classes.jar ] && (cd $out && jar xf "../aar/$n/classes.jar")
  if [ -n "$(find $d/res -type f 2>/dev/null | head -1)" ]; then
    RES+=(-S $d/res)
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
# viewpagerindicator 2.4.1 (API 16 era) hides a method that is protected in LinearLayout since API 29
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $T/aar/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" 2> >(grep -v 'libpng warning' >&2)
