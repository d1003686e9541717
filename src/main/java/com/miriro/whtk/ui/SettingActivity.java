/*
 * Shows the settings screen, whose rows open the FAQ page, family management, password change or
 * an email composer, and whose logout row or forced-logout dialog sends a logout POST request. The
 * request goes through HttpTaskExecutor with this activity as listener, so the reply arrives in
 * httpResponse under HTTP_LOGOUT_REQ. Only a reply containing the success flag clears the stored
 * email, password and API key, resets list timestamps, deletes the installed HTTP cache, opens the
 * splash screen in a new task, cancels scheduled notification alarms and deletes chat history. Any
 * other reply shows a retry toast.
 */
package com.miriro.whtk.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.fragment.ManageFamilyFragment;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.NotifyService;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class SettingActivity extends WHTKBaseActivity implements View.OnClickListener, HTTPResponseUpdator {

	/**
	 * Request id given to HttpTaskExecutor and matched in httpResponse; replies carrying any other
	 * id are ignored there.
	 */
	private final int HTTP_LOGOUT_REQ = 1;
	private TextView txt_Title, txt_Next;
	private RelativeLayout mManageFamily;
	private RelativeLayout mChangepassword;
	private RelativeLayout mContactUs;
	private NunitoRegularTextView mLogout;
	private RelativeLayout mFaqs;

	private Preference preference;
	private WHTKUtility mWHTKUtility;
	/**
	 * Read from the launching intent; when true, eType selects the dialog text and the user is
	 * logged out after confirming.
	 */
	private boolean isFromNotification;
	private String eType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar colour calls exist only from API 21, so older devices keep the default
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
		}
		// context is inherited from the base activity and is used by the dialog, database and
		// alarm code, so it must be set before getValueFromNotification runs.
		this.context = this;
		mWHTKUtility = new WHTKUtility();
		setContentView(R.layout.activity_settingactivity);
		preference = new Preference(this);
		// setupUI must follow setContentView, because it looks up views in the inflated layout.
		setupUI();

		txt_Title = (TextView) findViewById(R.id.txt_Title);
		txt_Next = (TextView) findViewById(R.id.txt_Next);
		txt_Next.setVisibility(View.INVISIBLE);
		txt_Title.setText(getResources().getString(R.string.setting));
		ImageView img_back = (ImageView) findViewById(R.id.back_navigation);
		Drawable upArrow = getResources().getDrawable(
				R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// SRC_ATOP tints only the arrow's drawn pixels white; clicks on the arrow reach onClick as
		// back_navigation.
		upArrow.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
		img_back.setBackground(upArrow);
		img_back.setOnClickListener(this);
		// Runs last so that views, preference and context are ready before a forced logout can
		// start.
		getValueFromNotification();
	}

	private void getValueFromNotification(){
		// Defaults to false when the extra is absent, so a normal launch only shows the screen.
		isFromNotification=getIntent().getBooleanExtra("fromNotification",false);
		if(isFromNotification){
			eType=getIntent().getStringExtra("eType");
			// show popup with data.
			showDialogAndLogOut();
		}
	}

	private void showDialogAndLogOut() {
			String message;
			// Primary in any letter case picks the secondaryToPrimaryMessage text; every other
			// value picks primaryToSecondaryMessage.
			if(eType.equalsIgnoreCase("Primary")){
				message=context.getResources().getString(R.string.secondaryToPrimaryMessage);
			}
			else {
				message=context.getResources().getString(R.string.primaryToSecondaryMessage);
			}
			MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
			builderSingle.title("Caregiver Access Changed");
			builderSingle.content(message);
			builderSingle.positiveText("OK");
			// Pressing OK starts the same logout request as the logout row.
			builderSingle.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					logOutUser();
					super.onPositive(dialog);
				}
			});
			// With cancelable false, back presses and outside taps cannot dismiss the dialog, so
			// OK is the only way out.
			builderSingle.cancelable(false);
			builderSingle.show();

	}
private void setupUI() {
	mManageFamily = (RelativeLayout) findViewById(R.id.managefamily);
	mManageFamily.setOnClickListener(this);

	mChangepassword = (RelativeLayout) findViewById(R.id.changepassword);
	mChangepassword.setOnClickListener(this);

	mContactUs = (RelativeLayout) findViewById(R.id.contactus);
	mContactUs.setOnClickListener(this);

	mLogout = (NunitoRegularTextView) findViewById(R.id.logout);
	mLogout.setOnClickListener(this);

	mFaqs = (RelativeLayout) findViewById(R.id.faqs);
	mFaqs.setOnClickListener(this);

}

@Override
public void onClick(View v) {
	switch (v.getId()) {

	case R.id.faqs:
		context = this;
		// Without a network connection the utility shows its popup and no activity is started.
		if (!mWHTKUtility.haveNetworkConnection(context)) {
			mWHTKUtility.internetConnectionPopup(context);
		} else {

			Intent intent = new Intent(SettingActivity.this, FaqsActivity.class);
			intent.setData(Uri.parse("http://www.app-vendor.example/content/faq"));
			startActivity(intent);
		}

		break;

	case R.id.managefamily:
		Intent mngfamily_intent = new Intent(this, ManageFamilyFragment.class);
		mngfamily_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mngfamily_intent);

		break;

	case R.id.changepassword:
		Intent changepassword_intent = new Intent(this,
                ChangePasswordActivity.class);
		startActivity(changepassword_intent);
		// Finishing here removes this screen from the back stack, so leaving the password screen
		// does not return to settings.
		finish();
		break;

	case R.id.contactus:
		// ACTION_SEND with the message/rfc822 type, shown through a chooser, offers apps that
		// handle email-style messages, prefilled with subject and recipient.
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, "Who Has The Kids? Feedback ");
		// set recipient
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@app-vendor.example"});
		// set type
		email.setType("message/rfc822");
		// add chooser
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
		break;

	case R.id.logout:
		// Both this row and the dialog go through logOutUser and share the same reply handling.
		logOutUser();
		break;

	case R.id.back_navigation:
		Intent intent_home = new Intent(this, HomeActivity.class);
		intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent_home);
		finish();
		break;

	default:
		break;
	}
}

	/**
	 * Sends the logout request for the signed-in member. On success the
	 * response handler clears the stored credentials and timestamps.
	 */
	private void logOutUser() {
		URLFactory urlFactory = new URLFactory();
		PostRequestParam postRequestParam = new PostRequestParam();
		String userID = preference.getStringValue(getString(R.string.pref_userId));
		String profileId = preference.getStringValue(getString(R.string.pref_email)).trim();
		String accessToken = preference.getStringValue(getString(R.string.pref_accessToken));
		String xAPIKey = preference.getStringValue(getString(R.string.pref_X_API_KEY));
		// The request header is built from the stored API key, access token and user id.
		Hashtable<String, String> header = postRequestParam.getCommonHeader(xAPIKey, accessToken, userID);
		// Passing this registers the activity as listener, so the reply comes back through
		// httpResponse tagged HTTP_LOGOUT_REQ.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this,	null, null, header, HTTP_LOGOUT_REQ, HttpTaskExecutor.POST);
		httpTaskExecutor.execute(urlFactory.getLogoutURL());
	}

	@Override
	public void httpResponse(String result, int requestId) {
		switch (requestId) {
		case HTTP_LOGOUT_REQ:
			// A null or empty reply and a reply without the success flag both show the same toast
			// and leave every stored value unchanged.
			if (result != null && result.length() != 0) {
				// Success is a plain substring test on the raw reply text, so the key and value
				// must appear exactly as quoted, with no spaces around the colon.
				if (result.contains("\"SUCCESS\":\"1\"")) {
					// reset preferences
					preference.savePreferences(getString(R.string.pref_email), "");
					preference.savePreferences(getString(R.string.pref_pass), "");
					preference.savePreferences(getString(R.string.pref_X_API_KEY), "");
					// Clear list timestamps and the HTTP cache
					clearTimeStampAndCache();
					// go to splash screen
					Intent splash_intent = new Intent(this, SplashActivity.class);
					// NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task, dropping
					// the activities of the old one.
					splash_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(splash_intent);
					// Cancel all scheduled local notifications.
					clearLocalNotification();
					new DatabaseHandler(context).deleteChatHistory();
					finish();
				} else {
					Toast.makeText(this, "Please try after some time.", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "Please try after some time.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/*
	 * Clear Timestamp and Cache on logout.
	 */
	private void clearTimeStampAndCache() {
		// Six list timestamps are all overwritten with the same fixed value.
		preference.savePreferences(getString(R.string.pref_apptList_Timestamp), "0000-00-00 00:00:00");
		preference.savePreferences(getString(R.string.pref_HomeScreenList_Timestamp), "0000-00-00 00:00:00");
		preference.savePreferences(getString(R.string.pref_HandoffListHomeScreen_Timestamp), "0000-00-00 00:00:00");
		preference.savePreferences(getString(R.string.pref_todoComList_Timestamp), "0000-00-00 00:00:00");
		preference.savePreferences(getString(R.string.pref_todoUnList_Timestamp), "0000-00-00 00:00:00");
		preference.savePreferences(getString(R.string.pref_HandoffList_Timestamp), "0000-00-00 00:00:00");
		// For http cache
		try {
			// The try block means a cache failure only prints a stack trace and logout still goes
			// on to the splash screen.
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			// getInstalled returns null when no cache was installed, and delete is then skipped.
			if (cache != null) {
				cache.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearLocalNotification(){
		DatabaseHandler db = new DatabaseHandler(context);
		ArrayList<LocalNotficationSQLBean> localNotficationSQLList = new ArrayList<LocalNotficationSQLBean>();
		localNotficationSQLList = db.getLocalNotificationList();

		// A null list from the database means there is nothing to cancel.
		if (localNotficationSQLList != null) {
			// Each stored notification id is parsed as an int request code; an id that is not a
			// number throws NumberFormatException and stops the loop.
			for (int count = 0; count < localNotficationSQLList.size(); count++) {
				LocalNotficationSQLBean localNotficationSQL = new LocalNotficationSQLBean();
				localNotficationSQL = localNotficationSQLList.get(count);

				Intent myIntent = new Intent(context,NotifyService.class);
				PendingIntent pendingIntent = PendingIntent.getService(context,
						Integer.parseInt(localNotficationSQL.notification_ID),
						myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.cancel removes alarms whose PendingIntent matches this one by
				// intent and request code.
				alarmManager.cancel(pendingIntent);
			}
		}
	}

	/**
	 * The empty body makes the back key do nothing, so the screen is left by the back arrow, the
	 * home item or a successful logout.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home item leads to HomeActivity the same way the back arrow does in
		// onClick.
		case android.R.id.home:
			Intent intent_home = new Intent(this, HomeActivity.class);
			intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent_home);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
