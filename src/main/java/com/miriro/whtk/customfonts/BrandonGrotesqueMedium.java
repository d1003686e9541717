/*
 * Text view that draws its text in font/BrandonGrotesque-Medium.otf. Each of its three
 * constructors passes its arguments to TextView and then calls inite.
 */
package com.miriro.whtk.customfonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BrandonGrotesqueMedium extends TextView {


    public BrandonGrotesqueMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inite(context);
    }

    public BrandonGrotesqueMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        inite(context);
    }

    public BrandonGrotesqueMedium(Context context) {
        super(context);
        inite(context);
    }

    private void inite(Context context) {

        // In the layout editor preview the font lookup is skipped, so the preview shows the
        // default typeface.
        if (!isInEditMode()) {
            setTypeface(TypeFaceProvider.get(context, "font/BrandonGrotesque-Medium.otf"));

        }
    }
}
