package com.miriro.whtk.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.miriro.whtk.R;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HomeActivity;

public class NotifyService extends IntentService {

	public NotifyService() {

		// The worker thread is given an empty name.
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		int color = getResources().getColor(R.color.black);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.notif_ic_launcher)
				.setContentTitle("WHTK")
				.setContentText(intent.getStringExtra("msg")).setColor(color)
				.setAutoCancel(true);

		Intent resultIntent = null;

		if (intent.getStringExtra("type").equalsIgnoreCase("appointment")) {

			resultIntent = new Intent(this,
					AppointmentEditDeleteItemActivity.class);
			resultIntent.putExtra("appt_id", intent.getStringExtra("appt_id"));
			resultIntent.putExtra("is_main", intent.getStringExtra("is_main"));
			resultIntent.putExtra("fromNotification", true);
		}

		if (intent.getStringExtra("type").equalsIgnoreCase("todo")) {

			resultIntent = new Intent(this, AddToDoEditDeleteActivity.class);
			resultIntent.putExtra("todo_id", intent.getStringExtra("todo_id"));
			resultIntent.putExtra("is_main", intent.getStringExtra("is_main"));
			resultIntent.putExtra("fromNotification", true);

		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same ID,
		// so tapping opens the current item rather than one from an earlier notification.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				Integer.parseInt(intent.getStringExtra("ID")),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same integer ID replaces the earlier notification instead of
		// adding a second one.
		mNotificationManager.notify(Integer.parseInt(intent
				.getStringExtra("ID")), mBuilder.build());

	}
}
