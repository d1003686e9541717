/*
 * Builds an AlertDialog around welcome_custom_dialog_layout. The constructor inflates that view
 * and keeps its title TextView. The setters write into the inflated views, and show hides the top
 * panel when no title text was set.
 */
package com.miriro.whtk.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miriro.whtk.R;

/**
 * Custom Dialog to display alert anywhere in application
 *
 */
@SuppressWarnings("deprecation")
public class WelcomeDialog extends AlertDialog.Builder {

    private TextView mTitle = null;
    private View mDialogView = null;
    private TextView mGotIt = null;

    public WelcomeDialog(Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.welcome_custom_dialog_layout, null);
        setView(mDialogView);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);

    }

    @Override
    public WelcomeDialog setTitle(CharSequence text) {
        // Writes into the inflated title view. The builder's own title is never set.
        mTitle.setText(text);
        return this;
    }

    public WelcomeDialog setTitleColor(String colorString) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot read.
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public WelcomeDialog setCustomView(int resId, Context context) {
        View customView = View.inflate(context, resId, null);

        ((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(customView);
        // After several calls, mGotIt refers to the gottext view of the last layout added.
        mGotIt = (TextView) customView.findViewById(R.id.gottext);
        return this;
    }

    /**
     * Returns null until setCustomView has run.
     */
    public TextView getGotIt() {
        return mGotIt;
    }

    @Override
    public AlertDialog show() {
        if (mTitle.getText().equals(""))
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return super.show();
    }

}
