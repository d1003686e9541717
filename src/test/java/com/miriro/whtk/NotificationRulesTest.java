/*
 * Checks the rules behind reminders and pushes. It covers WHTKUtility's mapping from an alert
 * index to minutes before the event, with its round trip through the stored trigger_date string,
 * and how DatabaseHandler builds alert rows for a given caregiver's role. It also covers how each
 * fetch replaces stored rows and alarms, which screen every push kind and reminder opens, and the
 * CareGiverValidation and WelcomeDialog helpers. It reuses NotificationJobsTest's static helpers
 * for pushing, tapping and server times, so their background and tap conditions apply here too.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.LocalNotficationSQLBean;
import com.miriro.whtk.beans.LocalNotificationBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customviews.WelcomeDialog;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.notification.NotifyService;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.ChatIndividualWindow;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.ui.SettingActivity;
import com.miriro.whtk.util.CareGiverValidation;
import com.miriro.whtk.util.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.miriro.whtk.NotificationJobsTest.app;
import static com.miriro.whtk.NotificationJobsTest.notifications;
import static com.miriro.whtk.NotificationJobsTest.pref;
import static com.miriro.whtk.NotificationJobsTest.push;
import static com.miriro.whtk.NotificationJobsTest.serverTime;
import static com.miriro.whtk.util.WHTKUtility.SERVER_DATE_FORMAT;
import static com.miriro.whtk.util.WHTKUtility.getCalendarForAlertdata;
import static com.miriro.whtk.util.WHTKUtility.getDateFromCalendar;
import static com.miriro.whtk.util.WHTKUtility.getScheduleAlertDate;
import static com.miriro.whtk.util.WHTKUtility.isDateGreaterThanCurrentdate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alert times and rows, how stored alerts are replaced, the push kinds, and the caregiver helpers. */
public class NotificationRulesTest extends AppTestBase {

	private static final long MINUTE = 60000, HOUR = 60 * MINUTE;

	/**
	 * Parses in the default time zone, as serverTime formats, so values round-trip exactly.
	 */
	private static long at(String serverTime) throws Exception {
		return new SimpleDateFormat(SERVER_DATE_FORMAT).parse(serverTime).getTime();
	}

	@Test
	public void alertTimeIsTheEventLessTheMinutesOfItsIndex() throws Exception {
		String event = "2031-03-10 09:00:00";
		// Indices 1 to 8 map to these minutes before the event, so index 3 on 09:00 gives 08:45.
		int[] minutes = {0, 5, 15, 30, 60, 120, 1440, 2880};
		for (int index = 1; index <= 8; index++)
			assertEquals("alert " + index, at(event) - minutes[index - 1] * MINUTE,
					getScheduleAlertDate(event, index).getTimeInMillis());
		// None, an unknown index and an unreadable time give a time long past
		for (Calendar never : new Calendar[]{getScheduleAlertDate(event, 0), getScheduleAlertDate(event, 9),
				getScheduleAlertDate("Mon, Mar 10, 2031 09:00 AM", 3)})
			assertFalse(isDateGreaterThanCurrentdate(never));
		// Index 8 is two days before an event far ahead, so it is still in the future.
		assertTrue(isDateGreaterThanCurrentdate(getScheduleAlertDate(event, 8)));
		// the stored trigger_date reads back as the same time; an unreadable one as now
		assertEquals("2031-03-10 08:45:00", getDateFromCalendar(getScheduleAlertDate(event, 3)));
		assertEquals(at("2031-03-10 08:45:00"), getCalendarForAlertdata("2031-03-10 08:45:00").getTimeInMillis());
		// An unreadable trigger_date falls back to the current time, checked here within a minute.
		assertTrue(Math.abs(getCalendarForAlertdata("soon").getTimeInMillis() - System.currentTimeMillis()) < MINUTE);
	}

	/**
	 * The drop-off caregiver goes in iUserID and the pick-up caregiver in iUserID_2. Times pass
	 * through serverTime, so they are whole minutes.
	 */
	private static LocalNotificationBean appt(String dropOff, String pickUp, long start, long end, String alert) {
		LocalNotificationBean bean = new LocalNotificationBean();
		bean.type = "appointment";
		AppointmentDetailBean a = bean.apptDetailBean = new AppointmentDetailBean();
		a.iAppointmentID = "5";
		a.is_main = "y";
		a.iUserID = dropOff;
		a.iUserID_2 = pickUp;
		a.vTitle = "Soccer";
		a.vLocation = "Park";
		a.dtStart = serverTime(start);
		a.dtEnd = serverTime(end);
		a.vAlertBefore = alert;
		return bean;
	}

	private static LocalNotificationBean todo(String user, long due, String alert) {
		LocalNotificationBean bean = new LocalNotificationBean();
		bean.type = "todo";
		bean.apptDetailBean = new AppointmentDetailBean();
		TodoDetailBean t = bean.todoDetailBean = new TodoDetailBean();
		t.iTodoID = "6";
		t.is_main = "y";
		t.iUserID = user;
		t.vTitle = "Buy shoes";
		t.dtTask = serverTime(due);
		t.vAlertBefore = alert;
		return bean;
	}

	@Test
	public void alertRowsGoToTheCaregiversRoleAndSkipPastAlerts() {
		DatabaseHandler db = new DatabaseHandler(app());
		// Three hours ahead on a whole minute, so both alerts of "3,5" (15 minutes and 1 hour
		// before) lie in the future.
		long start = System.currentTimeMillis() / MINUTE * MINUTE + 3 * HOUR, end = start + 2 * HOUR;
		LocalNotificationBean soccer = appt("7", "8", start, end, "3,5");
		// the drop-off caregiver counts back from dtStart, the pick-up one from dtEnd
		List<LocalNotficationSQLBean> dropOff = db.getAppointmentValues(soccer, "7");
		// One row per alert index, in the order the indices are listed.
		assertEquals(2, dropOff.size());
		assertEquals(serverTime(start - 15 * MINUTE), dropOff.get(0).trigger_date);
		assertEquals(serverTime(start - HOUR), dropOff.get(1).trigger_date);
		assertEquals("Drop-off for Soccer at Park in 15 minutes.", dropOff.get(0).message);
		List<LocalNotficationSQLBean> pickUp = db.getAppointmentValues(soccer, "8");
		assertEquals(serverTime(end - 15 * MINUTE), pickUp.get(0).trigger_date);
		assertEquals("Pick-up for Soccer from Park in 1 hour.", pickUp.get(1).message);
		// A caregiver in both roles gets both sets: two alerts for two roles give 4 rows.
		assertEquals(4, db.getAppointmentValues(appt("7", "7", start, end, "3,5"), "7").size());
		// A caregiver in neither role gets none, and an alert of "0" (None) gives none either.
		assertEquals(0, db.getAppointmentValues(soccer, "9").size());
		assertEquals(0, db.getAppointmentValues(appt("7", "8", start, end, "0"), "7").size());
		// an alert already past is dropped, the other one kept
		long soon = System.currentTimeMillis() / MINUTE * MINUTE + 30 * MINUTE;
		// soon is 30 minutes ahead. Index 5 (1 hour before) is already past and dropped, and index
		// 3 (15 minutes before) is kept despite being listed second.
		List<LocalNotficationSQLBean> late = db.getAppointmentValues(appt("7", "8", soon, end, "5,3"), "7");
		assertEquals(1, late.size());
		assertEquals(serverTime(soon - 15 * MINUTE), late.get(0).trigger_date);
		// to-dos count back from dtTask, for their caregiver only
		LocalNotificationBean shoes = todo("7", start, "1");
		// Index 1 is zero minutes before, so the message reads as due now.
		assertEquals("To-do Buy shoes is due now.", db.getTodoValues(shoes, "7").get(0).message);
		assertEquals(0, db.getTodoValues(shoes, "8").size());

		ArrayList<LocalNotificationBean> batch = new ArrayList<>();
		batch.add(soccer);
		batch.add(shoes);
		// For caregiver 7 this stores soccer's two drop-off rows and then the to-do's row, 3 in
		// batch order.
		db.insertLocalNotificationDetails(batch, "7");
		List<LocalNotficationSQLBean> rows = db.getLocalNotificationList();
		assertEquals(3, rows.size());
		assertEquals("todo", rows.get(2).type);
		assertEquals("6", rows.get(2).item_id);
		assertEquals(serverTime(start), rows.get(2).trigger_date);
	}

	private static Set<Integer> alarmCodes(AlarmManager alarms) {
		Set<Integer> codes = new TreeSet<>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			codes.add(shadowOf(alarm.operation).getRequestCode());
		return codes;
	}

	private static Set<Integer> rowIds() {
		Set<Integer> ids = new TreeSet<>();
		for (LocalNotficationSQLBean row : new DatabaseHandler(app()).getLocalNotificationList())
			ids.add(Integer.parseInt(row.notification_ID));
		return ids;
	}

	@Test
	public void eachFetchReplacesTheAlertsAndAnEmptyReplyClearsThem() throws Exception {
		Account account = newPrimary("Ida");
		storeSession(account);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		long inTwoHours = System.currentTimeMillis() + 2 * HOUR;
		String swim = NotificationJobsTest.todo(account, "Swim", inTwoHours, "3,5");
		new LocalNotificationManagement(app()).fetchLocalNotificationTask();
		// The two alerts of "3,5" give two rows, and every row must have an alarm with its id and
		// no other.
		waitFor(() -> rowIds().size() == 2 && alarmCodes(alarms).equals(rowIds()));

		String read = NotificationJobsTest.todo(account, "Read", inTwoHours, "2");
		new LocalNotificationManagement(app()).fetchLocalNotificationTask();
		// Three rows, not five, shows that the second fetch replaced the earlier rows rather than
		// adding to them.
		waitFor(() -> rowIds().size() == 3 && alarmCodes(alarms).equals(rowIds()));

		for (String id : new String[]{swim, read})
			call("todo/delete", auth(account), "iTodoID", id, "only_current", "y", "is_main", "y");
		new LocalNotificationManagement(app()).fetchLocalNotificationTask();
		// Once the server has no to-dos, the reply empties the rows and cancels every alarm.
		waitFor(() -> rowIds().isEmpty() && alarmCodes(alarms).isEmpty());
		// Even the empty SUCCESS 0 reply is stored as the latest fetch.
		assertTrue(pref(app().getString(R.string.pref_notification)).contains("\"SUCCESS\":\"0\""));
	}

	/**
	 * extras are pairs of key and expected value, and each pair is checked on the opened intent.
	 */
	private static void assertOpens(int id, Class<?> screen, String... extras) throws Exception {
		Intent opened = NotificationJobsTest.tap(shadowOf(notifications()).getNotification(id));
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(extras[i], extras[i + 1], opened.getStringExtra(extras[i]));
	}

	@Test
	public void eachPushKindOpensItsScreen() throws Exception {
		Account me = newPrimary("Tess");
		storeSession(me);
		NotificationJobsTest.appInBackground();
		// A push with iTodoID and no notiffType opens that to-do under its own id.
		push("iTodoID", "51", "is_main", "n", "iUserID", me.userId, "message", "New to-do");
		assertOpens(51, AddToDoEditDeleteActivity.class, "todo_id", "51", "is_main", "n");
		push("notiffType", "reminder", "iTodoID", "52", "is_main", "y", "message", "Due soon");
		assertOpens(52, AddToDoEditDeleteActivity.class, "todo_id", "52");
		push("notiffType", "delete", "iAppointmentID", "53", "is_main", "y", "message", "Soccer deleted");
		assertOpens(53, AppointmentEditDeleteItemActivity.class, "appt_id", "53");
		// hand-offs carry notiffType, since their "type" is the hand-off's own
		push("notiffType", "handoff", "handoff_id", "54", "detail_view", "sender", "type", "drop", "message", "Accepted");
		// detail_view sender opens the outgoing view, and the push's type comes through as
		// handoff_type.
		assertOpens(54, HandOffOutgoingDetailActivity.class, "handoff_id", "54", "detail_view", "sender", "handoff_type", "drop");
		push("notiffType", "handoff", "handoff_id", "55", "detail_view", "recepient", "type", "pick", "message", "For you");
		// detail_view recepient, spelled as the push sends it, opens the incoming view.
		assertOpens(55, HandOffIncomingDetailActivity.class, "handoff_id", "55", "handoff_type", "pick");
		push("notiffType", "delete", "handoff_id", "56", "detail_view", "sender", "type", "drop", "message", "Cancelled");
		// A cancelled hand-off opens Home instead of its detail.
		assertOpens(56, HomeActivity.class);
		// In a chat push the notification takes the sender's id. A cid marked group gives ChatType
		// group.
		push("type", "A", "message", "Hi all", "cid", "whtk_group_9", "iReceiverID", me.userId + ",72", "iSenderID", "71",
				"CaregiverName", "Bob");
		assertOpens(71, ChatIndividualWindow.class, "ChannelName", "whtk_group_9", "CaregiverID", me.userId + ",72",
				"ChatType", "group", "SenderID", "71", "CaregiverName", "Bob");
		// One notification for each of the seven pushes above.
		assertEquals(7, shadowOf(notifications()).size());

		// nothing for my own chat message, a push of no kind, or GCM's "deleted messages"
		push("type", "A", "message", "Mine", "cid", "whtk_1_2", "iReceiverID", "72", "iSenderID", me.userId, "CaregiverName", "Bob");
		// A push with a message but no kind.
		push("message", "Nothing to show");
		// GCM's deleted_messages type is ignored even though it carries a to-do id.
		push("message_type", "deleted_messages", "iTodoID", "57", "is_main", "y", "message", "Lost");
		assertEquals(7, shadowOf(notifications()).size());

		// access changed while the app is in the background: Settings opens with the new type
		push("notiffType", "caregiver", "message", "Access changed", "eType", "Primary", "iUserID", me.userId);
		// In the background the access push posts under id 0 and opens Settings with the new type.
		assertOpens(0, SettingActivity.class, "eType", "Primary", "iUserID", me.userId);
		assertEquals("Primary", pref(app().getString(R.string.pref_userType)));
	}

	@Test
	public void eachReminderOpensItsOwnItem() throws Exception {
		// Two reminders posted by NotifyService under different ids.
		for (String id : new String[]{"61", "62"})
			NotificationJobsTest.run(NotifyService.class, new Intent(app(), NotifyService.class).putExtra("ID", id)
					.putExtra("type", "todo").putExtra("todo_id", id).putExtra("is_main", "y").putExtra("msg", "Due soon"));
		// The first reminder still opens item 61, so each notification keeps its own extras after
		// the second is posted.
		assertOpens(61, AddToDoEditDeleteActivity.class, "todo_id", "61");
	}

	@Test
	public void caregiverValidationRules() {
		CareGiverValidation check = new CareGiverValidation();
		// validateName returns true for an empty name and false for a filled one, the opposite
		// sense to the other two checks.
		assertTrue(check.validateName(""));
		assertFalse(check.validateName("Ann"));
		assertTrue(check.isValidEmail("ann@example.com"));
		assertFalse(check.isValidEmail("ann@"));
		assertTrue(check.isValidPhoneNumber("555-555-5555"));
		assertFalse(check.isValidPhoneNumber("call me"));
		assertFalse(check.isValidPhoneNumber(""));
		// An empty or null phone number is refused rather than throwing.
		assertFalse(check.isValidPhoneNumber(null));
	}

	@Test
	public void welcomeDialogShowsItsTitleAndHidesAnEmptyOne() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog titled = new WelcomeDialog(screen).setTitle("Welcome!").setTitleColor("#FF8800").show();
		TextView title = titled.findViewById(R.id.alertTitle);
		assertEquals("Welcome!", title.getText().toString());
		// The colour string is parsed into the ARGB int, with the alpha set to full.
		assertEquals(0xFFFF8800, title.getCurrentTextColor());
		assertEquals(View.VISIBLE, titled.findViewById(R.id.topPanel).getVisibility());
		// Without a title the whole top panel is hidden.
		assertEquals(View.GONE, new WelcomeDialog(screen).show().findViewById(R.id.topPanel).getVisibility());
	}
}
