/*
 * Text view whose every constructor ends by setting the typeface loaded from
 * font/gotham-rounded-book.otf through TypeFaceProvider.
 */
package com.miriro.whtk.customfonts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView offering all four standard view constructors. Each one hands its arguments to
 * TextView and applies the font.
 */
public class GothamRegularTextView extends TextView {
    public GothamRegularTextView(Context context) {
        super(context);
        inite(context);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inite(context);
    }

    public GothamRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inite(context);
    }

    /**
     * TargetApi only silences the lint check. The four-argument TextView constructor exists only
     * from API 21 (Lollipop), so this constructor cannot run on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GothamRegularTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inite(context);
    }

    private void inite(Context context) {
        // In the layout editor preview the font is not loaded, and the default typeface stays.
        if (!isInEditMode()) {

            setTypeface(TypeFaceProvider.get(context, "font/gotham-rounded-book.otf"));

        }
    }
}
