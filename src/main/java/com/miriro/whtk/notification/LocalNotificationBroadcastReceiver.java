package com.miriro.whtk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.miriro.whtk.R;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.beans.LocalNotificationBean;
import com.miriro.whtk.parser.LocalNotificationParser;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.WHTKUtility;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

	ArrayList<LocalNotificationBean> localNotificationBeanList;
	ArrayList<LocalNotficationSQLBean> localNotfiQLBeanList;
	DatabaseHandler db;
	Preference preference;
	private WHTKUtility mWHTKUtility;
	Context context;
	String userID="";

	@Override
	public void onReceive(Context context, Intent intent) {

		// The "stop_local_notification_br" action is accepted but does nothing; any other action
		// is ignored.
		if (intent.getAction().equals("start_local_notification_br")) {

			// fetch notification from shared preference
			preference = new Preference(context);
			String response = preference.getStringValue(context
					.getString(R.string.pref_notification));
			 userID=preference.getStringValue(context.getString(R.string.pref_userId));

			// instance for WHTKUtility
			mWHTKUtility = new WHTKUtility();

			// context and database handler
			this.context = context;
			// This empty list is replaced by the parser's result two statements later, and that
			// result may be null, which the background task checks.
			localNotificationBeanList = new ArrayList<LocalNotificationBean>();
			db = new DatabaseHandler(context);

			// parsing data
			LocalNotificationParser localNotificationParser = new LocalNotificationParser();
			localNotificationBeanList = localNotificationParser
					.getAppointmentDetail(response);
			LoadLocalNotificationASYNC task = new LoadLocalNotificationASYNC();
			// The empty-string argument is never read by doInBackground.
			task.execute("");

		} else if (intent.getAction().equals("stop_local_notification_br")) {

		}
	}

	// PRIVATE CLASS FOR LOCAL NOTIFICATION

	private class LoadLocalNotificationASYNC extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Cancelling has to come before the table is cleared, because the request codes of the
			// alarms to cancel are the notification IDs stored in those rows.
			deleteAllPendingNotification();

			// delete all notification data from database
			db.deleteAllNotificationEntries();

			// With a null parse result the table stays empty and no alarms are set, but the old
			// alarms have already been cancelled.
			if (localNotificationBeanList != null) {
				db.insertLocalNotificationDetails(localNotificationBeanList,
						userID);
				localNotfiQLBeanList = new ArrayList<LocalNotficationSQLBean>();

				// Scheduling works from the rows read back from the database rather than from the
				// parsed beans, so it uses the stored notification_ID, item_id and trigger_date.
				localNotfiQLBeanList = db.getLocalNotificationList();

				handleNotifications(localNotfiQLBeanList, context);

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

	public void handleNotifications(ArrayList<LocalNotficationSQLBean> list,
			Context context) {

		for (int i = 0; i < list.size(); i++) {

			LocalNotficationSQLBean localNotificationBean = list.get(i);

			if (localNotificationBean.type.equalsIgnoreCase("appointment")) {

				// set notification to this id
				Intent myIntent = new Intent(context, NotifyService.class);

				myIntent.putExtra("appt_id", localNotificationBean.item_id);
				myIntent.putExtra("ID", localNotificationBean.notification_ID);
				myIntent.putExtra("msg", localNotificationBean.message);
				myIntent.putExtra("type", localNotificationBean.type);
				myIntent.putExtra("is_main", localNotificationBean.is_main);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// notification_ID must be a decimal integer string, for example "42" becomes 42.
				// Anything else makes parseInt throw, which stops the loop and the background
				// task.
				int notif_id = Integer
						.parseInt(localNotificationBean.notification_ID);
				PendingIntent pendingIntent = PendingIntent.getService(context,
						notif_id, myIntent, 0);
				// trigger_date is turned into the wall-clock time for an RTC_WAKEUP alarm, which
				// wakes the device when it fires.
				Calendar calendar = WHTKUtility
						.getCalendarForAlertdata(localNotificationBean.trigger_date);
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), pendingIntent);

			}

			if (localNotificationBean.type.equalsIgnoreCase("todo")) {

				Intent myIntent = new Intent(context, NotifyService.class);

				myIntent.putExtra("todo_id", localNotificationBean.item_id);
				myIntent.putExtra("ID", localNotificationBean.notification_ID);
				myIntent.putExtra("msg", localNotificationBean.message);
				myIntent.putExtra("type", localNotificationBean.type);
				myIntent.putExtra("is_main", localNotificationBean.is_main);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				int notif_id = Integer
						.parseInt(localNotificationBean.notification_ID);
				PendingIntent pendingIntent = PendingIntent.getService(context,
						notif_id, myIntent, 0);
				Calendar calendar = WHTKUtility
						.getCalendarForAlertdata(localNotificationBean.trigger_date);
				alarmManager.set(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), pendingIntent);
			}
		}
	}

	/**
	 * AlarmManager matches alarms by PendingIntent, and the comparison ignores extras. A bare
	 * NotifyService intent with the same request code therefore finds the alarm that
	 * handleNotifications set. FLAG_CANCEL_CURRENT also cancels any existing PendingIntent with
	 * that code before the alarm is cancelled.
	 */
	private void deleteAllPendingNotification() {
		ArrayList<LocalNotficationSQLBean> list = new ArrayList<LocalNotficationSQLBean>();
		list = db.getLocalNotificationList();
		// A null list from the database means there is nothing to cancel.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LocalNotficationSQLBean localNotificationBean = new LocalNotficationSQLBean();
				localNotificationBean = list.get(i);
				Intent myIntent = new Intent(context, NotifyService.class);
				PendingIntent pendingIntent = PendingIntent
						.getService(context, Integer
								.parseInt(localNotificationBean.notification_ID),
								myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);

			}
		}
	}
}
