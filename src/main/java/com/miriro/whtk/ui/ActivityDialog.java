/*
 * Shows a dialog saying the user's caregiver access changed, and on OK logs the user out through a
 * POST request. The server reply returns through httpResponse. On success it clears stored
 * credentials, cancels scheduled notification alarms, deletes chat history, resets list
 * timestamps, removes the HTTP cache and restarts at SplashActivity. An empty or unsuccessful
 * reply only shows a toast and leaves the dialog open, so OK can be pressed again.
 */
package com.miriro.whtk.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.R;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.notification.NotifyService;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;

import java.util.ArrayList;
import java.util.Hashtable;

public class ActivityDialog extends Activity implements HTTPResponseUpdator {

	private Context context;
	
	private Preference mPreference;
	/**
	 * Request code passed to HttpTaskExecutor and matched again in httpResponse.
	 */
	private final int HTTP_LOGOUT_REQ = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String alertMessage = "";
		context = this;
		
		mPreference = new Preference(context);
		
		// A stored user type of Primary, in any letter case, selects the secondary-to-primary
		// message; any other value selects the other message.
		if (mPreference.getStringValue(getString(R.string.pref_userType)).equalsIgnoreCase("Primary")) {
			alertMessage =  context.getResources().getString(R.string.secondaryToPrimaryMessage);
		} else {
			alertMessage =  context.getResources().getString(R.string.primaryToSecondaryMessage);
		}
		
		MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(context);
		builderSingle.title("Caregiver Access Changed");
		builderSingle.content(alertMessage);
		// With autoDismiss and cancelable both false, neither OK nor the back key closes the
		// dialog; it goes away only when the activity finishes after a successful logout.
		builderSingle.autoDismiss(false);
		builderSingle.positiveText("OK");
		builderSingle.callback(new MaterialDialog.ButtonCallback() {
			
			@Override
			public void onPositive(MaterialDialog dialog) {
				
				super.onPositive(dialog);
				logOutUser();
			}
		});
		builderSingle.cancelable(false);
		builderSingle.show();
		
	}
	
	
	private  void logOutUser() {
		
		URLFactory urlFactory = new URLFactory();
		PostRequestParam postRequestParam = new PostRequestParam();
		String mUserName = mPreference.getStringValue(getString(R.string.pref_email)).trim();
		String accessToken = mPreference.getStringValue(getString(R.string.pref_accessToken));
		String xAPIKey = mPreference.getStringValue(getString(R.string.pref_X_API_KEY));
		Hashtable<String, String> header = postRequestParam.getCommonHeader(xAPIKey, accessToken, mUserName);
		// Passing this works as the progress-dialog context because the activity is a Context; the
		// request sends no body parameters, only the common headers.
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, header, HTTP_LOGOUT_REQ,
				HttpTaskExecutor.POST, true);
		httpTaskExecutor.execute(urlFactory.getLogoutURL());
	}
	

	@Override
	public void httpResponse(String httpResponse, int requestCode) {
		switch (requestCode) {
		case HTTP_LOGOUT_REQ:
			if(httpResponse == null || httpResponse.length() == 0){
				Toast.makeText(ActivityDialog.this, "Please try after some time.", Toast.LENGTH_SHORT).show();
				break;
			}else if (httpResponse.contains("\"SUCCESS\":\"1\"")) {
				mPreference.savePreferences(getString(R.string.pref_email), "");
				mPreference.savePreferences(getString(R.string.pref_pass), "");
				mPreference.savePreferences(getString(R.string.pref_X_API_KEY), "");
				
				// clearLocalNotification switches context to the application context, which the
				// DatabaseHandler on the next line then uses.
				clearLocalNotification();		
				new DatabaseHandler(context).deleteChatHistory();
				clearTimeStampAndCache();
				
				final Intent splash_intent = new Intent(this,
						SplashActivity.class);
				// CLEAR_TASK with NEW_TASK, then finish(), so no screen of the old session stays
				// under the splash screen.
				splash_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(splash_intent);
				finish();
			} 
			else {
				Toast.makeText(ActivityDialog.this, "Please try after some time.", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}	
	}

	
	
	private void clearTimeStampAndCache() {
		// All six list timestamps are set to the same all-zero datetime string.
		mPreference.savePreferences(getString(R.string.pref_apptList_Timestamp), "0000-00-00 00:00:00");
		mPreference.savePreferences(getString(R.string.pref_HomeScreenList_Timestamp), "0000-00-00 00:00:00");
		mPreference.savePreferences(getString(R.string.pref_HandoffListHomeScreen_Timestamp), "0000-00-00 00:00:00");
		mPreference.savePreferences(getString(R.string.pref_todoComList_Timestamp), "0000-00-00 00:00:00");
		mPreference.savePreferences(getString(R.string.pref_todoUnList_Timestamp), "0000-00-00 00:00:00");
		mPreference.savePreferences(getString(R.string.pref_HandoffList_Timestamp), "0000-00-00 00:00:00");
	
		try {
			// Errors here are only printed, so logout still goes on to the splash screen if the
			// cache cannot be removed.
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			if (cache != null) {
				  // delete() uninstalls the cache and removes its stored responses; the next screen
				  // installs it again.
				  cache.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void clearLocalNotification() {
		context = getApplicationContext();
		/**
		 * get all stored local notifications
		 */
		DatabaseHandler db = new DatabaseHandler(context);
		ArrayList<LocalNotficationSQLBean> localNotificationList = new ArrayList<LocalNotficationSQLBean>();
		// The empty list created above is replaced at once by the database result; a null result
		// skips the loop.
		localNotificationList = db.getLocalNotificationList();


		if (localNotificationList != null) {
			for (int i = 0; i < localNotificationList.size(); i++) {
				LocalNotficationSQLBean localNotificationBean = new LocalNotficationSQLBean();
				localNotificationBean = localNotificationList.get(i);

				/**
				 * Cancel the alarm scheduled for this notification.
				 */
				Intent myIntent = new Intent(context, NotifyService.class);
				// The request code is the stored notification ID parsed as an int, and the intent
				// targets NotifyService. The cancel therefore matches only an alarm set with that
				// same ID and service. parseInt throws on an ID that is not a decimal integer.
				PendingIntent pendingIntent = PendingIntent.getService(context, Integer.parseInt(localNotificationBean.notification_ID), myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
		}
	}
}
