package com.miriro.whtk.customfonts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView offering all four standard view constructors. Each one only hands its arguments
 * straight to TextView.
 */
public class GothamRegularTextView extends TextView {
    public GothamRegularTextView(Context context) {
        super(context);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, so callers on earlier
     * devices must use the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GothamRegularTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void inite(Context context) {
        if (!isInEditMode()) {

            setTypeface(TypeFaceProvider.get(context, "font/gotham-rounded-book.otf"));

        }
    }
}
