/*
 * Fetches the notification list from the server and hands it to
 * LocalNotificationBroadcastReceiver. fetchLocalNotificationTask reads the API key, access token
 * and user ID from preferences, builds the request headers and runs a GET through
 * HttpTaskExecutor, tagged with HTTP_LOCAL_NOTIF_LIST. The executor reports back through
 * httpResponse, which stores a non-empty reply under pref_notification and then sends the
 * "start_local_notification_br" broadcast so the receiver can rebuild the alarms from that
 * preference.
 */
package com.miriro.whtk.notification;

import android.content.Context;
import android.content.Intent;

import com.miriro.whtk.R;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.WHTKUtility;

import java.util.Hashtable;

public class LocalNotificationManagement implements HTTPResponseUpdator {
	private Preference mPreference;
	Context context;
	/**
	 * Request code passed to HttpTaskExecutor; httpResponse uses it to tell this reply apart from
	 * others.
	 */
	private final int HTTP_LOCAL_NOTIF_LIST = 1;
	private WHTKUtility mWHTKUtility;
	private URLFactory mUrlFactory;
	private PostRequestParam mPostRequestParam = null;
	String userID="";

	public LocalNotificationManagement(Context context) {
		this.context = context;
		mPreference = new Preference(context);
		mWHTKUtility = new WHTKUtility();
		mPostRequestParam = new PostRequestParam();
		mPreference = new Preference(context);
		mUrlFactory = new URLFactory();
	}

	public void fetchLocalNotificationTask() {
		String accessToken = mPreference.getStringValue(context
				.getString(R.string.pref_accessToken));
		 userID=mPreference.getStringValue(context
				.getString(R.string.pref_userId));
		// The headers come from getFetchChildListHeader, filled with the stored API key, access
		// token and user ID.
		Hashtable<String, String> tableHeader = mPostRequestParam
				.getFetchChildListHeader(mPreference.getStringValue(context
						.getString(R.string.pref_X_API_KEY)), accessToken,
						userID);
		HttpTaskExecutor httpTaskExecutor = new HttpTaskExecutor(this, null,
				null, tableHeader, HTTP_LOCAL_NOTIF_LIST, HttpTaskExecutor.GET, false);
		httpTaskExecutor.execute(mUrlFactory.getlocal_noti_dataURL());
	}

	@Override
	public void httpResponse(String response, int requestCode) {

		switch (requestCode) {

		// Case for local notifications list
		case HTTP_LOCAL_NOTIF_LIST:
			// A failed fetch ("" when no reply came) leaves the stored list and the alarms as
			// they were.
			if (response.length() == 0)
				break;
			// Saved before the broadcast is sent, because the receiver reads the list back from
			// this preference rather than from the intent.
			mPreference.savePreferences(context
					.getString(R.string.pref_notification), response);
			Intent intent = new Intent();
			intent.setAction("start_local_notification_br");
			context.sendBroadcast(intent);
			break;

		default:
			break;
		}

	}
}
