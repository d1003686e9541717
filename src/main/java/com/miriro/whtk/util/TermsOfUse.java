package com.miriro.whtk.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The class used for terms of use and link click event
 *
 */
public class TermsOfUse extends ClickableSpan {
    /**
     * The link target, set once by the constructor and returned unchanged by getUrl.
     */
    String Url;
    Context context;
    public TermsOfUse(String url, Context ctx) {  // take the context from the caller
        this.Url = url;
        this.context = ctx;
    }
    @Override
    public void onClick(View widget) {
    }
    public String getUrl() {
        return Url;
    }

}
