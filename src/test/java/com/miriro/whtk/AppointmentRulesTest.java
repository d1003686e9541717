/*
 * Robolectric tests that drive the appointment screens as a user would and check what comes back:
 * toasts, refusal dialogs, field text, and what the account has stored. The add dialog's checks
 * are traced in the order they fire, each message appearing only once the earlier problem is
 * fixed. Edit tests round-trip the repeat days, alerts and end of repeat, and show that a screen
 * rebuilt around an open picker still works. The date utilities and the three parsers are called
 * directly with built JSON. Activities go into the shared screens list and are closed after every
 * test.
 */
package com.miriro.whtk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.AppointmentMainBean;
import com.miriro.whtk.beans.RepeatItemBean;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.AppointmentDetailsParser;
import com.miriro.whtk.parser.AppointmentParser;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.WHTKUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.miriro.whtk.AppointmentJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The appointment dialog's checks, the date, repeat and alert rules, and the parsers' failures. */
public class AppointmentRulesTest extends AppTestBase {

	/**
	 * Runs after every test, whatever its result, so screens from one test are not left open for
	 * the next.
	 */
	@After
	public void closeScreens() {
		closeAll();
	}

	/** Runs the main looper a task at a time: replies still on their way stay unread. */
	private static void stepUntil(BooleanSupplier condition) {
		// Fails after 15 seconds instead of hanging when a reply never arrives.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			// An idle looper means work is still off the main thread, so it sleeps 10 ms and looks
			// again. Otherwise it runs a single task and re-checks, so it stops before later
			// replies are handled.
			if (shadowOf(getMainLooper()).isIdle())
				SystemClock.sleep(10);
			else
				shadowOf(getMainLooper()).runOneTask();
		}
	}

	private static String saveToast(Dialog d) {
		// The text is trimmed before comparing. After a click that shows no toast, the latest
		// toast is still the previous one.
		d.findViewById(R.id.saveButton).performClick();
		return ShadowToast.getTextOfLatestToast().trim();
	}

	@Test
	public void addDialogChecksEachFieldInTurn() throws Exception {
		Account a = primaryWithChild();
		// A second child, so the dialog's child row is ready once it holds two views.
		call("child/add", auth(a), "vChildName", "Ben", "vColor", "#CC3366", "iAvatarID", "2");
		HomeActivity home = home();
		FragmentManager fm = home.getSupportFragmentManager();
		// The view with id 1 is the list's add button; the secondary caregiver's list has none.
		openAppointments(home).getView().findViewById(1).performClick();
		stepUntil(() -> fm.findFragmentByTag("dialog") != null && ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog() != null);
		Dialog d = ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog();
		ViewGroup kids = (ViewGroup) d.findViewById(R.id.linearChild);
		// Stops here so the caregiver check below still sees no caregiver loaded.
		stepUntil(() -> kids.getChildCount() == 2); // the kids are there, the caregivers not yet
		// Both dates are emptied so that the first save sees a blank form.
		type(d, R.id.edt_dropOff_date, "");
		type(d, R.id.edt_pickUp_date, "");
		assertEquals("Please fill all fields.", saveToast(d));
		type(d, R.id.edt_title, "Dentist");
		assertEquals("There is no child selected.", saveToast(d));
		kids.getChildAt(1).findViewById(R.id.imageview_profile_Shade).performClick();
		// With a child now chosen, emptying the title gives the title message instead of the
		// form-wide one.
		type(d, R.id.edt_title, "");
		assertEquals("Please enter appointment title.", saveToast(d));
		type(d, R.id.edt_title, "Dentist");
		assertEquals("Start Date should not be blank.", saveToast(d));
		type(d, R.id.edt_dropOff_date, fieldText(days(1, 10)));
		assertEquals("End Date should not be blank.", saveToast(d));
		type(d, R.id.edt_pickUp_date, fieldText(days(1, 11)));
		assertEquals("You have not selected a caregiver.", saveToast(d));

		// Only once the drop-off caregiver's name has arrived does the check move on to the
		// location.
		stepUntil(() -> text(d.findViewById(R.id.edt_dropOff_name)).length() > 0);
		assertEquals("Location should not be blank.", saveToast(d));
		type(d, R.id.edt_location, "Main St");
		// Midnight today is already past, so the start-date rule fires.
		pick(fm, d.findViewById(R.id.edt_dropOff_date), LocalDateTime.now().withHour(0).withMinute(0));
		assertEquals("The start date must be future from current date/time.", saveToast(d));
		pick(fm, d.findViewById(R.id.edt_dropOff_date), days(1, 10));
		// An end at 9:00 before a start at 10:00 breaks the order rule.
		pick(fm, d.findViewById(R.id.edt_pickUp_date), days(1, 9));
		assertEquals("The start time must be before the end time.", saveToast(d));
		pick(fm, d.findViewById(R.id.edt_pickUp_date), days(1, 11));
		// A repeat ending at day 1, 10:00 falls before the 11:00 pick-up.
		everyDayUntil(fm, d, days(1, 10));
		assertEquals("The repeat time must be after the pick up time.", saveToast(d));
		assertTrue(d.isShowing());
		// Every failed save kept the dialog open and sent nothing; stored is still empty.
		assertEquals("", stored(a));
	}

	@Test
	public void editNeedsAChangeAndAPrimaryCaregiver() throws Exception {
		Account a = primaryWithChild();
		String id = addAppt(a, "Vet", days(1, 12), "0");
		Dialog d = edit(details(id));
		assertEquals("Edit data first", saveToast(d));
		assertTrue(d.isShowing());
		d.findViewById(R.id.cancelButton).performClick();

		Account sam = new Account();
		sam.email = newEmail("sam");
		sam.password = "secret2";
		// Sam shares the first account's API key. The primary adds Sam as a Secondary caretaker,
		// then Sam registers with that email.
		sam.key = a.key;
		call("caretaker/add", auth(a), "vUserName", "Sam", "vEmail", sam.email, "eType", "Secondary");
		call("admin/register", new String[]{"X-API-KEY", a.key}, "vUserName", "Sam", "vPassword", sam.password,
				"vEmail", sam.email, "ePlatform", "android", "vDeviceToken", "", "vZone", "UTC");
		signInOnApp(logIn(sam));
		AppointmentEditDeleteItemActivity theirs = details(id);
		shadowOf(theirs).clickMenuItem(R.id.edit);
		// Sam is refused from the details menu, from the list row, and is given no add button.
		assertEquals("Only Primary Caregivers can edit appointments.", waitForDialog());
		shadowOf(theirs).clickMenuItem(R.id.delete);
		assertEquals("Only Primary Caregivers can delete appointments.", waitForDialog());
		AppointmentFragment list = openAppointments(home());
		assertNull("no add button", list.getView().findViewById(1));
		row(list.mAppointmentListview, "Vet").findViewById(R.id.delete_appt).performClick();
		assertEquals("Only Primary Caregivers can delete appointments.", waitForDialog());
		// The appointment is still stored, so none of the refused deletes reached the server.
		assertTrue(stored(a).contains("\"vTitle\":\"Vet\""));
	}

	/** Edit reads back the weekdays (a new end of repeat moves none), both alerts and the end of repeat, keeps the gap, and sends them again. */
	@Test
	public void editDialogKeepsRepeatAlertsAndTheGap() throws Exception {
		Account a = primaryWithChild();
		LocalDateTime start = days(1, 9);
		// The ISO weekday mod 7 puts Sunday at 0, and the second repeat day is two later. For a
		// Friday start, day is 5 and other is 0, so week is "6,11": codes are index plus 6,
		// sorted.
		int day = start.getDayOfWeek().getValue() % 7, other = (day + 2) % 7;
		String week = (Math.min(day, other) + 6) + "," + (Math.max(day, other) + 6);
		AppointmentEditDeleteItemActivity screen = details(addAppt(a, "Art", start, week, "dtEnd",
				start.plusHours(2).format(SERVER), "vAlertBefore", "3,5", "repeat_end", start.plusDays(20).format(SERVER)));
		Dialog d = edit(screen);
		assertEquals("15 minutes before", text(d.findViewById(R.id.alert_value)));
		assertEquals("1 hour before", text(d.findViewById(R.id.secondAlert_value)));
		assertEquals("Every Week", text(d.findViewById(R.id.repeat_value)));
		assertEquals(fieldText(start.plusDays(20)), text(d.findViewById(R.id.endRepeat_value)));
		FragmentManager fm = screen.getSupportFragmentManager();
		d.findViewById(R.id.endRepeat_value).performClick();
		choose(1);
		// Nineteen days on is day plus 5 mod 7, which is neither repeat day. Choosing it must
		// leave the ticked weekdays as they were.
		pick(fm, null, start.plusDays(19)); // a day of the week not repeated on
		d.findViewById(R.id.repeat_linearLayout).performClick();
		idle();
		Dialog repeat = latestDialog();
		ListView days = (ListView) repeat.findViewById(R.id.weekList);
		for (int i = 0; i < 7; i++)
			assertEquals("weekday " + i, i == day || i == other, ((RepeatItemBean) days.getAdapter().getItem(i)).isChecked);
		assertEquals("Repeats every " + ((RepeatItemBean) days.getAdapter().getItem(Math.min(day, other))).label + " and "
				+ ((RepeatItemBean) days.getAdapter().getItem(Math.max(day, other))).label, text(repeat.findViewById(R.id.events_occur_txt)));
		repeat.findViewById(R.id.cancelButton).performClick();

		// Moving the start from 9:00 to 10:00 drags the end from 11:00 to 12:00.
		pick(fm, d.findViewById(R.id.edt_dropOff_date), start.plusHours(1));
		assertEquals("the two-hour gap stays", fieldText(start.plusHours(3)), text(d.findViewById(R.id.edt_pickUp_date)));
		d.findViewById(R.id.saveButton).performClick();
		choose(1);
		waitFor(() -> !d.isShowing());
		// The saved record keeps the alerts and weekday codes unchanged, with the new times and
		// the end of repeat picked on day 19.
		assertTrue(stored(a).contains("\"vAlertBefore\":\"3,5\",\"vAlertRepeat\":\"" + week + "\",\"dtStart\":\""
				+ start.plusHours(1).format(SERVER) + "\",\"dtEnd\":\"" + start.plusHours(3).format(SERVER)
				+ "\",\"repeat_end\":\"" + start.plusDays(19).format(SERVER) + "\""));
	}

	/** A date picker shown when the screen is re-created (a rotation) comes back and fills its field. */
	@Test
	public void pickerOutlivesARecreatedScreen() throws Exception {
		Account a = primaryWithChild();
		edit(details(addAppt(a, "Vet", days(1, 12), "0"))).findViewById(R.id.edt_dropOff_date).performClick();
		idle();
		// The details screen is the last one added. Recreating it stands in for a rotation while
		// its picker is showing.
		ActivityController<?> screen = screens.get(screens.size() - 1).recreate();
		FragmentManager fm = ((AppointmentEditDeleteItemActivity) screen.get()).getSupportFragmentManager();
		Dialog d = apptDialog(fm);
		pick(fm, null, days(2, 15));
		// The restored picker writes into the rebuilt dialog's field.
		assertEquals(fieldText(days(2, 15)), text(d.findViewById(R.id.edt_dropOff_date)));
	}

	/** The details' menu without details: a push opened offline; a row whose appointment is gone. */
	@Test
	public void menuWithoutDetails() throws Exception {
		Account a = primaryWithChild();
		String id = addAppt(a, "Vet", days(1, 12), "0");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// No active network while the pushed screen is set up, so its details are never fetched.
		// The network is restored right after, before the menu is tried.
		shadowOf(network).setActiveNetworkInfo(null);
		ActivityController<AppointmentEditDeleteItemActivity> pushed = Robolectric.buildActivity(AppointmentEditDeleteItemActivity.class,
				new Intent().putExtra("fromNotification", true).putExtra("appt_id", id).putExtra("is_main", "y"));
		screens.add(pushed);
		AppointmentEditDeleteItemActivity screen = pushed.setup().get();
		shadowOf(network).setActiveNetworkInfo(online);
		for (int item : new int[]{R.id.shake_hand, R.id.delete, R.id.edit})
			shadowOf(screen).clickMenuItem(item);
		idle();
		// Share, delete and edit all do nothing without details; no dialog fragment appears.
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog"));

		HomeActivity home = home();
		AppointmentFragment list = openAppointments(home);
		// Deleted on the server after the list loaded, so the row still shows it.
		call("appointment/delete", auth(a), "iAppointmentID", id, "only_current", "y", "is_main", "y");
		// A touch on the row's info area starts the details screen. The next started intent builds
		// it here.
		touch(row(list.mAppointmentListview, "Vet").findViewById(R.id.layout_info), 200, 202);
		ActivityController<AppointmentEditDeleteItemActivity> c = Robolectric.buildActivity(
				AppointmentEditDeleteItemActivity.class, shadowOf(home).getNextStartedActivity());
		screens.add(c);
		AppointmentEditDeleteItemActivity gone = c.setup().get();
		waitFor(() -> !latestDialog().isShowing()); // the details reply: "Appointment not found."
		shadowOf(gone).clickMenuItem(R.id.edit);
		// The details reply failed, yet edit still opens a dialog filled with the title the row
		// carried.
		assertEquals("Vet", text(apptDialog(gone.getSupportFragmentManager()).findViewById(R.id.edt_title)));
	}

	@Test
	public void listKeepsCurrentOnesAndAlertsCountBack() {
		LocalDateTime now = LocalDateTime.now();
		// An appointment counts as current while its end is ahead: one that started an hour ago
		// but ends in five minutes stays.
		assertFalse("ended", WHTKUtility.checkGreaterThanCurrentDateForApptList(
				now.minusHours(2).format(SERVER), now.minusMinutes(1).format(SERVER)));
		assertTrue("under way", WHTKUtility.checkGreaterThanCurrentDateForApptList(
				now.minusHours(1).format(SERVER), now.plusMinutes(5).format(SERVER)));
		String at = "2026-03-07 14:05:00";
		// Code 3 counts back 15 minutes, 14:05 to 13:50. Code 8 counts back two days, the 7th to
		// the 5th.
		assertEquals("2026-03-07 13:50:00", WHTKUtility.getDateFromCalendar(WHTKUtility.getScheduleAlertDate(at, 3)));
		assertEquals("2026-03-05 14:05:00", WHTKUtility.getDateFromCalendar(WHTKUtility.getScheduleAlertDate(at, 8)));
		// Code 0 means no alert and gives a calendar at the epoch.
		assertEquals("none", 0, WHTKUtility.getScheduleAlertDate(at, 0).getTimeInMillis());
	}

	@Test
	public void parsersFailureBranches() throws Exception {
		AppointmentMainBean refused = new AppointmentParser().AppointmentSDetailResponse(
				"{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}");
		// A refusal leaves the date map null and carries the server message in the first bean; an
		// empty reply also leaves the map null.
		assertNull(refused.apptnDateAppListHashMap);
		assertEquals("No Data available.", refused.appointmentDetailBeanList.get(0).message);
		assertNull(new AppointmentParser().AppointmentSDetailResponse("").apptnDateAppListHashMap);

		LocalDateTime now = LocalDateTime.now();
		JSONObject ended = appt("Ended", now.minusHours(3)), current = appt("Current", now.plusHours(1));
		JSONObject data = new JSONObject().put("d1", new JSONArray().put(ended).put(current))
				.put("d2", new JSONArray().put(ended)).put("d3", new JSONArray().put(new JSONObject()));
		AppointmentMainBean list = new AppointmentParser().AppointmentSDetailResponse(
				new JSONObject().put("SUCCESS", "1").put("timestamp", "t").put("DATA", data).toString());
		assertEquals("ended ones and empty days go; a broken day ends the parse", "[d1]",
				list.apptnDateAppListHashMap.keySet().toString());
		// Of d1 only the current appointment is left.
		assertEquals(1, list.apptnDateAppListHashMap.get("d1").size());
		AppointmentDetailBean kept = (AppointmentDetailBean) list.apptnDateAppListHashMap.get("d1").get(0);
		assertEquals("Current", kept.vTitle);
		// The reply's timestamp is copied into each kept bean.
		assertEquals("t", kept.mTimeStamp);

		AppointmentDetailBean gone = new AppointmentDetailsParser().getAppointmentDetail(
				"{\"SUCCESS\":\"0\",\"MESSAGE\":\"Appointment not found.\"}");
		assertEquals("Appointment not found.", gone.message);
		AppointmentDetailBean partial = new AppointmentDetailsParser().getAppointmentDetail(
				new JSONObject().put("SUCCESS", "1").put("DATA", current).toString());
		assertEquals("Current", partial.vTitle);
		// The details parser reads the fields it finds and stops at the first missing key, so the
		// children list stays null.
		assertNull("a missing key (isHandedOff) leaves the children unset", partial.childDetailBeanList);

		assertEquals("Please enter a title.", new AddChildParser().parseChildResponse(
				"{\"SUCCESS\":\"0\",\"MESSAGE\":\"Please enter a title.\"}").message);
		// An empty reply parses as success 0 instead of throwing.
		assertEquals(0, new AddChildParser().parseChildResponse("").success);
	}

	/** A one-hour appointment with the keys of the list reply. */
	private static JSONObject appt(String title, LocalDateTime start) throws Exception {
		// Every list key is set to "0" so the list parser finds each one. isHandedOff is not among
		// them, which the details test relies on.
		JSONObject o = new JSONObject();
		for (String key : ("is_main iAppointmentID iUserID iUserID_2 creator vLocation tNotes vAlertBefore vAlertRepeat "
				+ "repeat_end is_repeated is_handoff only_date vChildID vUserName vUserName_2 eType eType_2").split(" "))
			o.put(key, "0");
		return o.put("vTitle", title).put("dtStart", start.format(SERVER)).put("dtEnd", start.plusHours(1).format(SERVER))
				.put("child_info", new JSONArray());
	}
}
