package com.miriro.whtk.customfonts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView offering all four standard view constructors. Each one only passes its arguments up to
 * TextView.
 */
public class GothamLightTextView extends TextView {
    public GothamLightTextView(Context context) {
        super(context);

    }

    public GothamLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GothamLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so this constructor must not
     * be called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GothamLightTextView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void inite(Context context) {
        if (!isInEditMode()) {

            setTypeface(TypeFaceProvider.get(context, "font/gotham-rounded-medium.otf"));
        }
    }
}
