/*
 * Drives the notification paths end to end under Robolectric, using the server calls the base
 * class provides. These are GCM registration at launch with the id handed over at login, and
 * pushes through the broadcast receiver into GcmIntentService. They also include the
 * caregiver-access push in front and behind, local reminders fetched, stored and fired through
 * AlarmManager and NotifyService, and the caregiver-type refresh. The static helpers here are
 * shared with NotificationRulesTest. Running tasks and processes must be set before a push,
 * because what a push shows depends on what is on top.
 */
package com.miriro.whtk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.notification.GcmIntentService;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.notification.NotifyService;
import com.miriro.whtk.ui.ActivityDialog;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.ui.LoginActivity;
import com.miriro.whtk.ui.SettingActivity;
import com.miriro.whtk.ui.SplashActivity;
import com.miriro.whtk.util.CaregiverType;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.WHTKUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCM registration, pushes, the caregiver-access push, local reminders and the caregiver-type refresh. */
public class NotificationJobsTest extends AppTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String pref(String key) {
		return new Preference(app()).getStringValue(key);
	}

	/** The task on top, as ActivityManager.getRunningTasks reports it to the app. */
	static void onTop(ComponentName top) {
		// Replaces any earlier task list with a single task whose top activity is given.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The app in the background as Android 5.0+ reports it: its own task listed, its process not in front. */
	static void appInBackground() {
		// The app's own task is listed, but its process importance is SERVICE rather than
		// foreground. The app must therefore read as backgrounded from its process, not from its
		// task.
		onTop(new ComponentName(app(), HomeActivity.class));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = Process.myPid();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/**
	 * Runs the service as Android does, on its own worker thread, until it stops itself. GcmIntentService
	 * waits 5 x 5 s before acting and carries on when a wait is interrupted: each wait is interrupted.
	 */
	static void run(Class<? extends IntentService> type, Intent started) {
		// Creates the service, then delivers the start intent with startCommand, as the system
		// would.
		ServiceController<? extends IntentService> service = Robolectric.buildService(type, started).create();
		service.startCommand(0, 1);
		// Each poll walks every thread's stack. A thread found in sleep called straight from
		// GcmIntentService is interrupted and polling goes on. Only when no such sleep remains
		// does the poll ask whether the service has stopped itself.
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] at = t.getValue();
				// Only the top three frames are searched, so a sleep deeper in the stack is not
				// matched.
				for (int i = 0; i + 1 < at.length && i < 3; i++)
					if (at[i].getMethodName().equals("sleep") && at[i + 1].getClassName().equals(GcmIntentService.class.getName())) {
						t.getKey().interrupt();
						return false;
					}
			}
			return shadowOf(service.get()).isStoppedBySelf();
		});
		// Destroys the service only after it has stopped itself, so its lifecycle ends as on a
		// device.
		service.destroy();
	}

	/** A push as GCM's broadcast brings it, through GcmBroadcastReceiver to GcmIntentService. */
	static void push(String... extras) {
		// The package restriction means only the app's own receiver gets the RECEIVE broadcast.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
		// Extras come as key, value pairs, so an odd count throws an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			gcm.putExtra(extras[i], extras[i + 1]);
		app().sendOrderedBroadcast(gcm, null);
		// Idling the main looper runs the receiver, which must start the service before the next
		// lines look for it.
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		run(GcmIntentService.class, started);
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What a tap on the notification starts. */
	static Intent tap(Notification notification) throws Exception {
		// Clears earlier starts so the activity returned is the one this tap launched.
		shadowOf(app()).clearNextStartedActivities();
		notification.contentIntent.send();
		shadowOf(getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void launchAndLogInRegisterForPushAndHandTheIdToTheServer() throws Exception {
		Account account = newPrimary("Gina");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Registration runs in the background, so this waits until an id has been stored.
		waitFor(() -> !pref("PROPERTY_REG_ID").isEmpty());
		String id = pref("PROPERTY_REG_ID");
		splash.destroy();

		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.enteremail)).setText(account.email);
		((EditText) login.get().findViewById(R.id.enterpassword)).setText(account.password);
		login.get().findViewById(R.id.submit).performClick();
		// Login finishes its screen once the server accepts it, so this waits for that before
		// reading the token.
		waitFor(() -> login.get().isFinishing());
		login.destroy();

		account.token = pref(app().getString(R.string.pref_accessToken));
		// The server must hold exactly the id registered at launch as the user's device token.
		assertEquals(id, call("admin/userData", auth(account)).getJSONObject("DATA").getString("vDeviceToken"));
	}

	@Test
	public void pushPostsTheNotificationThatOpensTheItem() throws Exception {
		Account account = newPrimary("Paul");
		storeSession(account);
		appInBackground();
		push("iAppointmentID", "42", "is_main", "y", "message", "Soccer moved to 10am");
		// no screen of the app alive: no running task
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		push("iAppointmentID", "43", "is_main", "n", "message", "Swim at 5pm");
		// The caregiver-access push posts under notification id 0.
		push("notiffType", "caregiver", "message", "Your access changed", "eType", "Secondary", "iUserID", account.userId);

		// each notification opens its own item
		Intent swim = tap(shadowOf(notifications()).getNotification(43));
		assertEquals("43", swim.getStringExtra("appt_id"));
		assertEquals("n", swim.getStringExtra("is_main"));
		Notification access = shadowOf(notifications()).getNotification(0);
		assertEquals("Your access changed", shadowOf(access).getContentText());
		Intent settings = tap(access);
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Secondary", settings.getStringExtra("eType"));

		Notification posted = shadowOf(notifications()).getNotification(42);
		assertEquals(app().getString(R.string.app_name), shadowOf(posted).getContentTitle());
		assertEquals("Soccer moved to 10am", shadowOf(posted).getContentText());
		// The small icon is a resource of the app itself.
		assertEquals(R.drawable.notif_ic_launcher, posted.getSmallIcon().getResId());
		Intent opened = tap(posted);
		assertEquals(AppointmentEditDeleteItemActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("42", opened.getStringExtra("appt_id"));
		assertEquals("y", opened.getStringExtra("is_main"));
		// The opened screen is told it came from a notification.
		assertTrue(opened.getBooleanExtra("fromNotification", false));
		// every push also refreshes the local reminders from the server
		waitFor(() -> !pref(app().getString(R.string.pref_notification)).isEmpty());
	}

	@Test
	public void appointmentPushReloadsTheAppointmentsListOnScreen() throws Exception {
		Account account = AppointmentJobsTest.primaryWithChild();
		AppointmentJobsTest.addAppt(account, "Dentist", AppointmentJobsTest.days(1, 10), "0");
		// The finally block closes every screen even when an assertion fails.
		try {
			HomeActivity home = AppointmentJobsTest.home();
			ListView list = AppointmentJobsTest.openAppointments(home).mAppointmentListview;
			// The list shows a date header row, marked with a leading #, before the item title.
			assertEquals(List.of("#" + AppointmentJobsTest.days(1, 0).toLocalDate(), "Dentist"), AppointmentJobsTest.rows(list));
			// Swim is added on the server only after the list has loaded. It can appear only if
			// the push makes the list reload.
			String swim = AppointmentJobsTest.addAppt(account, "Swim", AppointmentJobsTest.days(2, 10), "0");
			// Home on top makes the app count as in front.
			onTop(home.getComponentName());
			push("iAppointmentID", swim, "is_main", "y", "message", "Swim added");
			waitFor(() -> AppointmentJobsTest.rows(list).contains("Swim"));
		} finally {
			AppointmentJobsTest.closeAll();
		}
	}

	@Test
	public void caregiverAccessPushInFrontOpensTheDialogThatLogsOut() throws Exception {
		Account account = newPrimary("Carl");
		storeSession(account);
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		onTop(settings.get().getComponentName());
		push("notiffType", "caregiver", "message", "Your access changed", "eType", "Secondary", "iUserID", account.userId);
		// The new user type is saved as soon as the push is handled.
		assertEquals("Secondary", pref(app().getString(R.string.pref_userType)));

		// In front, the push starts ActivityDialog instead of posting a notification.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActivityDialog.class.getName(), started.getComponent().getClassName());
		// The dialog is built from the started intent so it gets the push's extras.
		ActivityController<ActivityDialog> dialog = Robolectric.buildActivity(ActivityDialog.class, started).setup();
		MaterialDialog shown = (MaterialDialog) latestDialog();
		assertEquals(app().getString(R.string.primaryToSecondaryMessage), shown.getContentView().getText().toString());
		// Confirming logs out: it restarts at Splash, clears the stored email and ends the server
		// session, so the server answers SUCCESS 0.
		shown.getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> dialog.get().isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref(app().getString(R.string.pref_email)));
		assertEquals("0", call("admin/userData", auth(account)).getString("SUCCESS"));
		dialog.destroy();
		settings.destroy();

		// in front with no screen alive to show the dialog over (ActivityDialog restored alone)
		onTop(new ComponentName(app(), ActivityDialog.class));
		// With only ActivityDialog on top, the type is still saved but no screen is started.
		push("notiffType", "caregiver", "message", "Your access changed", "eType", "Primary", "iUserID", account.userId);
		assertEquals("Primary", pref(app().getString(R.string.pref_userType)));
		assertNull(shadowOf(app()).getNextStartedActivity());
		push("iAppointmentID", "44", "is_main", "y", "message", "Swim at 6pm");
		// A later appointment push is still posted after that case.
		assertNotNull(shadowOf(notifications()).getNotification(44));
	}

	/**
	 * Creates a to-do on the server and returns its id. alert is the vAlertBefore string of alert
	 * indices, with no repeat.
	 */
	static String todo(Account account, String title, long at, String alert) throws Exception {
		return call("todo/add", auth(account), "vTitle", title, "dtTask", serverTime(at), "iUserID", account.userId,
				"vAlertBefore", alert, "vAlertRepeat", "0", "repeat_end", "", "vChildID", "", "tNotes", "")
				.getJSONObject("DATA").getString("iTodoID");
	}

	static String serverTime(long millis) {
		// Truncates to the whole minute before formatting, so 10:07:42 becomes 10:07:00. The times
		// then match the alert times derived from server strings.
		return new SimpleDateFormat(WHTKUtility.SERVER_DATE_FORMAT).format(new Date(millis / 60000 * 60000));
	}

	@Test
	public void remindersAreSetAfterADeleteAndFireOpeningTheItem() throws Exception {
		Account account = newPrimary("Rita");
		storeSession(account);
		// Two hours and ten minutes ahead of now.
		long inTwoHours = System.currentTimeMillis() + 2 * 3600000, inTenMinutes = System.currentTimeMillis() + 600000;
		String kept = todo(account, "Buy shoes", inTwoHours, "3");
		todo(account, "Call school", inTenMinutes, "7");
		String gone = todo(account, "Pack bags", inTwoHours, "3");

		Intent open = new Intent(app(), AddToDoEditDeleteActivity.class).putExtra("fromNotification", true)
				.putExtra("todo_id", gone).putExtra("is_main", "y");
		// Opens Pack bags the way a tapped notification would.
		ActivityController<AddToDoEditDeleteActivity> screen = Robolectric.buildActivity(AddToDoEditDeleteActivity.class, open).setup();
		waitFor(() -> ((TextView) screen.get().findViewById(R.id.text_doname)).getText().toString().equals("Pack bags"));
		shadowOf(screen.get()).clickMenuItem(R.id.delete);
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Setting the reminders follows the confirmed delete, so this waits for the first alarm.
		waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
		screen.destroy();

		// "Call school" alerts a day before, which is past: no row, no alarm
		assertEquals(1, new DatabaseHandler(app()).getLocalNotificationList().size());
		List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		// Alert index 3 is 15 minutes before. A due time of 12:34:56 truncates to 12:34 and
		// triggers at 12:19.
		assertEquals(inTwoHours / 60000 * 60000 - 15 * 60000, set.get(0).triggerAtTime);

		// a fetch that gets no reply (the server out of reach) leaves the reminders as they were
		String stored = pref(app().getString(R.string.pref_notification));
		int closed;
		// Binds port 0 to get a free port, then closes it so nothing listens there.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		// Points the service at the closed port only until the fetch has been started, then
		// restores the test server.
		System.setProperty("whtk.service.url", "http://127.0.0.1:" + closed + "/ws/");
		new LocalNotificationManagement(app()).fetchLocalNotificationTask();
		System.setProperty("whtk.service.url", server.baseUrl());
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The task pool drains, the main looper runs the task's completion, then the pool is
		// drained again for any work that completion started.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(getMainLooper()).idle();
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// The stored reply, the rows and the alarm are all unchanged after the failed fetch.
		assertEquals(stored, pref(app().getString(R.string.pref_notification)));
		assertEquals(1, new DatabaseHandler(app()).getLocalNotificationList().size());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		// Firing the alarm sends its PendingIntent, which starts NotifyService.
		shadowOf(alarms).fireAlarm(set.get(0));
		Intent fired = shadowOf(app()).getNextStartedService();
		run(NotifyService.class, fired);
		// The reminder's notification id is its ID extra parsed as an int.
		Notification reminder = shadowOf(notifications()).getNotification(Integer.parseInt(fired.getStringExtra("ID")));
		assertEquals("To-do Buy shoes is due in 15 minutes.", shadowOf(reminder).getContentText());
		Intent opened = tap(reminder);
		assertEquals(AddToDoEditDeleteActivity.class.getName(), opened.getComponent().getClassName());
		// The reminder opens the kept to-do, not the deleted one.
		assertEquals(kept, opened.getStringExtra("todo_id"));
	}

	@Test
	public void caregiverTypeRefreshesTheStoredUserType() throws Exception {
		storeSession(newPrimary("Hal"));
		String key = app().getString(R.string.pref_userType);
		// Forces a wrong type so the wait below can see the refresh replace it.
		new Preference(app()).savePreferences(key, "Secondary");
		new CaregiverType(app()).fetchCaregiverTypeTask();
		waitFor(() -> !pref(key).equals("Secondary"));
		// The server reports the account's real type, Primary.
		assertEquals("Primary", pref(key));
	}
}
