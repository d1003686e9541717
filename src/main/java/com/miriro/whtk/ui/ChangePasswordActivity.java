/*
 * Lets the signed-in user change their password. onClick validates the two fields and compares the
 * current one with the password kept in Preference, and only then posts the new one. The reply
 * arrives in httpResponse under request id 1. On success it stores the new password and returns to
 * SettingActivity. mNewPassword is kept in a field between the click and the reply because
 * httpResponse saves that value rather than reading the field again.
 */
package com.miriro.whtk.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.ChangePasswordDetailBean;
import com.miriro.whtk.customfonts.NunitoRegularEditBox;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.ChangepasswordParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.Validation;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

public class ChangePasswordActivity extends WHTKBaseActivity implements View.OnClickListener, HTTPResponseUpdator {

    /**
     * mPassword holds the stored password read at click time; mNewPassword holds the value sent to
     * the server and saved later if the server reports success.
     */
    private String mCurrentpassword, mPassword;
    private String mNewPassword;
    private NunitoRegularEditBox password, newPassword;
    private NunitoRegularTextView save;
    private Preference mPreference;
    /**
     * Request id given to HttpTaskExecutor and matched again in httpResponse so this reply is
     * recognised.
     */
    private final int HTTP_PASSWORD_CHANGE_REQ = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop, and the colour shows only when system bar
        // backgrounds are drawn and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
        }
        // Created before any click so onClick and sendPasswordChangeReq can read the stored
        // password, user id, token and API key.
        mPreference = new Preference(this);

        setContentView(R.layout.activity_changepasswordactivity);
        password = (NunitoRegularEditBox) findViewById(R.id.currentpassword);
        newPassword = (NunitoRegularEditBox) findViewById(R.id.newpassword);
        save = (NunitoRegularTextView) findViewById(R.id.savepassword);
        save.setOnClickListener(this);

        ImageView img_back;
        img_back = (ImageView) findViewById(R.id.back_navigation);
        // SRC_ATOP keeps the arrow's shape and paints it white.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        img_back.setBackground(upArrow);

        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savepassword:
                // Both entries are trimmed, so leading or trailing spaces never count as part of a
                // password.
                mCurrentpassword = password.getText().toString().trim();
                mNewPassword = newPassword.getText().toString().trim();

                Validation validateChangePassword = new Validation();
                String errorMessage = validateChangePassword.changePasswordValidation(mCurrentpassword, mNewPassword);
                // Validation returns an error text: any non-blank text stops here with a dialog,
                // and a blank one lets the check go on.
                if (errorMessage.trim().length() > 0) {
                    showAlertForValidation(errorMessage);
                } else {
                    // The stored password is trimmed too, and equals is case-sensitive, so "Abc"
                    // and "abc" differ; on a mismatch no request is sent.
                    mPassword = mPreference.getStringValue(getString(R.string.pref_pass)).trim();
                    if (mCurrentpassword.equals(mPassword)) {
                        sendPasswordChangeReq(mNewPassword);
                    } else {
                        showAlertFordifferentpassword();
                    }


                }
                break;
            case R.id.back_navigation:
                // CLEAR_TASK with CLEAR_TOP starts SettingActivity in a fresh task, and finish
                // drops this screen.
                Intent splash_intent = new Intent(this, SettingActivity.class);
                splash_intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splash_intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Do Nothing to just disable back button from this activity
    }

    private void showAlertForValidation(String message) {
        new MaterialDialog.Builder(this)
                .title("Who Has The Kids?")
                .content(message)
                .positiveText("OK")
                .show();

    }

    /**
     * The body carries only the new password, and the header carries the API key, access token and
     * user id from Preference; the POST runs asynchronously and its result comes back through
     * httpResponse with HTTP_PASSWORD_CHANGE_REQ.
     */
    private void sendPasswordChangeReq(String newPass) {
        logDMessage("ChangePassword", "Sending password change request");
        URLFactory urlFactory = new URLFactory();
        PostRequestParam postRequestParam = new PostRequestParam();
        List<NameValuePair> params = postRequestParam.getChangePasswordRequestParam(newPass);
        String userID = mPreference.getStringValue(getString(R.string.pref_userId));
        String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
        String xAPIKey = mPreference.getStringValue(getString(R.string.pref_X_API_KEY));
        Hashtable<String, String> header = postRequestParam.getCommonHeader(xAPIKey, accessToken, userID);
        String url = urlFactory.getChangePasswordURL();

        HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null, params, header, HTTP_PASSWORD_CHANGE_REQ, HttpTaskExecutor.POST);
        httpTaskExecutor.execute(url);


    }

    private void showAlertFordifferentpassword() {
        new MaterialDialog.Builder(this)
                .title("Who Has The Kids?")
                .content("Your current password was wrong")
                .positiveText("OK")
                .show();

    }

    @Override
    public void httpResponse(String result, int currentRequestId) {
        switch (currentRequestId) {
            case HTTP_PASSWORD_CHANGE_REQ:
                ChangepasswordParser changepasswordParser = new ChangepasswordParser();
                ChangePasswordDetailBean beanchangepassword = changepasswordParser.parseForchangepassword(result);
                // 0 shows the server's message and stays here; 1 saves the new password, so the
                // next onClick check compares against it; any other value does nothing.
                if (beanchangepassword.success == 0) {
                    new MaterialDialog.Builder(this)
                            .title("Who Has The Kids?")
                            .content(beanchangepassword.message)
                            .positiveText("OK")
                            .show();
                } else if (beanchangepassword.success == 1) {
                    mPreference.savePreferences(getString(R.string.pref_pass), mNewPassword);
                    Intent setting_intent = new Intent(this, SettingActivity.class);
                    setting_intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(setting_intent);
                    finish();
                }

                break;
        }

    }
}
