package com.miriro.whtk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add, browse, view, edit and delete appointments, each through its own screen. */
public class AppointmentJobsTest extends AppTestBase {

	static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void closeScreens() {
		closeAll();
	}

	static void closeAll() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		screens.clear();
	}

	// ---------------------------------------------------------------- helpers, shared with AppointmentRulesTest

	/** A primary with a child, e-mail verified (by the link the server prints), signed in on the app. */
	static Account primaryWithChild() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Account a;
		try {
			a = newPrimary("Pat");
		} finally {
			System.setOut(out);
		}
		Matcher link = Pattern.compile("admin/verify_email\\?token=\\w+").matcher(printed.toString());
		assertTrue(link.find());
		call(link.group(), null);
		call("child/add", auth(a), "vChildName", "Ann", "vColor", "#3366CC", "iAvatarID", "1");
		signInOnApp(a);
		return a;
	}

	/** The account's session in the app, the welcome dialogs already seen. */
	static void signInOnApp(Account a) {
		storeSession(a);
		android.content.Context app = RuntimeEnvironment.getApplication();
		new Preference(app).savePreferences(app.getString(R.string.pref_show_welcome_dialog), true);
		new Preference(app).savePreferences(app.getString(R.string.pref_show_sec_dialog), true);
	}

	/** A one-hour appointment of a's through the server; more: other params as name, value. */
	static String addAppt(Account a, String title, LocalDateTime start, String repeat, String... more) throws Exception {
		List<String> p = new ArrayList<>(List.of("vTitle", title, "dtStart", start.format(SERVER), "dtEnd",
				start.plusHours(1).format(SERVER), "vLocation", "School", "iUserID", a.userId, "iUserID_2", a.userId,
				"vAlertRepeat", repeat));
		p.addAll(List.of(more)); // the server keeps a name's last value
		return call("appointment/add", auth(a), p.toArray(new String[0])).getJSONObject("DATA").getString("iAppointmentID");
	}

	static LocalDateTime days(int n, int hour) {
		return LocalDateTime.now().plusDays(n).withHour(hour).withMinute(30).withSecond(0).withNano(0);
	}

	/** The family's appointments on the server as JSON ("" for none). */
	static String stored(Account a) throws Exception {
		JSONObject reply = call("appointment/list_v1", auth(a));
		return reply.getString("SUCCESS").equals("1") ? reply.getJSONObject("DATA").toString() : "";
	}

	/** A time as the dialog's date fields show it. */
	static String fieldText(LocalDateTime t) {
		return new java.text.SimpleDateFormat("EEE, MMM dd, yyyy hh:mm a").format(java.sql.Timestamp.valueOf(t));
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	static HomeActivity home() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
		screens.add(c);
		return c.setup().get();
	}

	/** Home's drawer, row "Appointments", until the list has arrived. */
	static AppointmentFragment openAppointments(HomeActivity home) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		ListView drawer = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		AppointmentFragment list = (AppointmentFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		ListView rows = list.mAppointmentListview;
		waitFor(() -> rows.getAdapter() != null || rows.getVisibility() != View.VISIBLE);
		return list;
	}

	/** The list's rows: "#yyyy-MM-dd" for a date header, else the title. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getCount(); i++) {
			AppointmentDetailBean b = (AppointmentDetailBean) list.getAdapter().getItem(i);
			out.add(b.isDateHeader ? "#" + b.headerdate : b.vTitle);
		}
		return out;
	}

	/** The row view of the first appointment with this title. */
	static View row(ListView list, String title) {
		layOut(list);
		return list.getChildAt(rows(list).indexOf(title) - list.getFirstVisiblePosition());
	}

	/** The list laid out as on a tall screen: its rows are made or recycled. */
	static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
	}

	/** A finger down at x, moved to toX, lifted. */
	static void touch(View v, float x, float toX) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	/** The add/edit dialog, once its kids and caregivers have arrived. */
	static Dialog apptDialog(FragmentManager fm) {
		idle();
		Dialog d = ((DialogFragment) fm.findFragmentByTag("dialog")).getDialog();
		// an edit fills the names at once, so the kids' strip is waited for too
		waitFor(() -> text(d.findViewById(R.id.edt_dropOff_name)).length() > 0
				&& ((ViewGroup) d.findViewById(R.id.linearChild)).getChildCount() > 0);
		return d;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** The newest MaterialDialog: picks the item and presses the positive button. */
	static void choose(int index) {
		waitFor(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
				&& ((MaterialDialog) latestDialog()).getItems() != null);
		MaterialDialog d = (MaterialDialog) latestDialog();
		d.setSelectedIndex(index);
		d.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
	}

	/** A date field (null: its picker is open): the date, then the time picker that follows. */
	static void pick(FragmentManager fm, View field, LocalDateTime t) {
		if (field != null)
			field.performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) fm.findFragmentByTag("datePicker")).getDialog();
		date.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ((DialogFragment) fm.findFragmentByTag("timePicker")).getDialog();
		time.updateTime(t.getHour(), t.getMinute());
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Repeat "Every Day", ending on the day and time given. */
	static void everyDayUntil(FragmentManager fm, Dialog d, LocalDateTime end) {
		d.findViewById(R.id.repeat_linearLayout).performClick();
		idle();
		Dialog repeat = latestDialog();
		((ListView) repeat.findViewById(R.id.repeatList)).performItemClick(null, 1, 1);
		repeat.findViewById(R.id.saveButton).performClick();
		d.findViewById(R.id.endRepeat_value).performClick();
		choose(1);
		pick(fm, null, end);
	}

	/** The details screen, opened as a list row opens it. */
	static AppointmentEditDeleteItemActivity details(String id) {
		AppointmentDetailBean bean = new AppointmentDetailBean();
		bean.iAppointmentID = id;
		bean.is_main = "y";
		DataSource.getInstance().setmAppointmentDetailBean(bean);
		return details(new Intent(RuntimeEnvironment.getApplication(), AppointmentEditDeleteItemActivity.class));
	}

	static AppointmentEditDeleteItemActivity details(Intent intent) {
		ActivityController<AppointmentEditDeleteItemActivity> c = Robolectric.buildActivity(AppointmentEditDeleteItemActivity.class, intent);
		screens.add(c);
		AppointmentEditDeleteItemActivity screen = c.setup().get();
		waitFor(() -> text(screen.findViewById(R.id.appoinment_title)).length() > 0);
		return screen;
	}

	/** The details screen's Edit, until the dialog is ready. */
	static Dialog edit(AppointmentEditDeleteItemActivity screen) {
		shadowOf(screen).clickMenuItem(R.id.edit);
		return apptDialog(screen.getSupportFragmentManager());
	}

	// ---------------------------------------------------------------- jobs

	/** The Appointments section's add button, every field of the dialog; the list shows it. */
	@Test
	public void addAnAppointmentWithAlertsAndRepeat() throws Exception {
		Account a = primaryWithChild();
		HomeActivity home = home();
		FragmentManager fm = home.getSupportFragmentManager();
		AppointmentFragment list = openAppointments(home);
		list.getView().findViewById(1).performClick();
		Dialog d = apptDialog(fm);
		assertEquals("New Appointment", text(d.findViewById(R.id.txt_header)));
		assertEquals("Pat", text(d.findViewById(R.id.edt_pickUp_name)));
		type(d, R.id.edt_title, "Dentist");
		type(d, R.id.edt_location, "Main St");
		type(d, R.id.edt_notes, "Bring card");
		LocalDateTime start = days(2, 9);
		pick(fm, d.findViewById(R.id.edt_dropOff_date), start);
		assertEquals("pick-up an hour later", fieldText(start.plusHours(1)), text(d.findViewById(R.id.edt_pickUp_date)));
		d.findViewById(R.id.alert_linearLayout).performClick();
		choose(3);
		d.findViewById(R.id.secondAlert_linearLayout).performClick();
		choose(5);
		everyDayUntil(fm, d, start.plusDays(3));
		d.findViewById(R.id.saveButton).performClick();
		waitFor(() -> !d.isShowing() && rows(list.mAppointmentListview).contains("Dentist"));

		String data = stored(a);
		assertEquals("four days", 5, data.split("Dentist").length);
		assertTrue(data.contains("\"vLocation\":\"Main St\",\"tNotes\":\"Bring card\",\"vAlertBefore\":\"3,5\","
				+ "\"vAlertRepeat\":\"1\",\"dtStart\":\"" + start.format(SERVER) + "\""));
		assertTrue(data.contains("\"repeat_end\":\"" + start.plusDays(3).format(SERVER) + "\""));
		assertTrue(data.contains("\"vChildName\":\"Ann\""));
	}

	/** From Home: the add button's appointment entry. */
	@Test
	public void addFromHomesAddButton() throws Exception {
		Account a = primaryWithChild();
		HomeActivity home = home();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		View root = home.getWindow().getDecorView();
		root.findViewById(3).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		root.findViewById(1).performClick();
		Dialog d = apptDialog(home.getSupportFragmentManager());
		type(d, R.id.edt_title, "Piano");
		type(d, R.id.edt_location, "Hall");
		pick(home.getSupportFragmentManager(), d.findViewById(R.id.edt_dropOff_date), days(1, 16).with(TemporalAdjusters.next(DayOfWeek.TUESDAY)));
		d.findViewById(R.id.repeat_linearLayout).performClick(); // "Every Day" tapped, then Back
		((ListView) latestDialog().findViewById(R.id.repeatList)).performItemClick(null, 1, 1);
		latestDialog().onBackPressed();
		idle();
		assertEquals("Never", text(d.findViewById(R.id.repeat_value)));
		d.findViewById(R.id.repeat_linearLayout).performClick(); // Every Week, Thursday too, Save; reopened, Save
		((ListView) latestDialog().findViewById(R.id.repeatList)).performItemClick(null, 2, 2);
		((ListView) latestDialog().findViewById(R.id.weekList)).performItemClick(null, 4, 4);
		latestDialog().findViewById(R.id.saveButton).performClick();
		d.findViewById(R.id.repeat_linearLayout).performClick();
		latestDialog().findViewById(R.id.saveButton).performClick();
		d.findViewById(R.id.saveButton).performClick();
		waitFor(() -> !d.isShowing());
		assertTrue(stored(a).contains("\"vTitle\":\"Piano\",\"vLocation\":\"Hall\""));
		assertTrue("Tuesdays and Thursdays", stored(a).contains("\"vAlertRepeat\":\"8,10\""));
	}

	/** Current appointments under date headers in date order; a pull shows fresh data. */
	@Test
	public void browseByDateAndPullToRefresh() throws Exception {
		Account a = primaryWithChild();
		addAppt(a, "Later", days(3, 10), "0");
		addAppt(a, "Sooner", days(1, 10), "0");
		addAppt(a, "Soonest", days(1, 8), "0");
		addAppt(a, "Over", LocalDateTime.now().minusDays(2), "0");
		AppointmentFragment list = openAppointments(home());
		assertEquals(List.of("#" + days(1, 0).toLocalDate(), "Soonest", "Sooner", "#" + days(3, 0).toLocalDate(), "Later"),
				rows(list.mAppointmentListview));

		addAppt(a, "New", days(2, 10), "0");
		SwipeRefreshLayout pull = list.mSwipeRefreshLayout;
		for (int y = 0; y < 1500; y += 60)
			pull.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 100, 1500, 0));
		assertTrue(pull.isRefreshing());
		// Robolectric draws no frames, so the spinner animation whose end calls the listener never
		// ends: the listener is called as the finished pull would.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		waitFor(() -> rows(list.mAppointmentListview).contains("New"));
		assertEquals(7, rows(list.mAppointmentListview).size());
		assertFalse(pull.isRefreshing());
	}

	/** Offline: a pull and a return to the screen show the cached list once. */
	@Test
	@Config(shadows = HomeJobsTest.FrameworkHttpResponseCache.class)
	public void offlinePullAndReturnShowTheCachedListOnce() throws Exception {
		Account a = primaryWithChild();
		addAppt(a, "Vet", days(1, 12), "0");
		Class.forName("com.android.okhttp.OkHttpClient"); // the framework cache's set-up, as in HomeJobsTest
		AppointmentFragment list = openAppointments(home());
		List<String> shown = rows(list.mAppointmentListview);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		ListAdapter loaded = list.mAppointmentListview.getAdapter();
		list.refreshContentOnSwipe();
		waitFor(() -> list.mAppointmentListview.getAdapter() != loaded);
		assertEquals(shown, rows(list.mAppointmentListview));
		ListAdapter pulled = list.mAppointmentListview.getAdapter();
		screens.get(0).pause().resume(); // back from another screen
		waitFor(() -> list.mAppointmentListview.getAdapter() != pulled);
		assertEquals(shown, rows(list.mAppointmentListview));
	}

	/** The list's rows: one slid open and scrolled away leaves no other appointment slid open. */
	@Test
	public void aRecycledRowShowsClosed() throws Exception {
		Account a = primaryWithChild();
		addAppt(a, "Choir", days(1, 18), "1");
		addAppt(a, "Vet", days(1, 12), "0");
		ListView rows = openAppointments(home()).mAppointmentListview;
		View vet = row(rows, "Vet").findViewById(R.id.layout_info);
		touch(vet, 400, 200);
		assertTrue(((ViewGroup.MarginLayoutParams) vet.getLayoutParams()).leftMargin < 0);
		rows.scrollListBy(600); // Vet's row goes off the top and comes back for a row below
		assertFalse(rows(rows).subList(rows.getFirstVisiblePosition(), rows.getLastVisiblePosition() + 1).contains("Vet"));
		for (int i = 0; i < rows.getChildCount(); i++) {
			View info = rows.getChildAt(i).findViewById(R.id.layout_info);
			if (info != null)
				assertEquals("row " + i, 0, ((ViewGroup.MarginLayoutParams) info.getLayoutParams()).leftMargin);
		}
	}

	/** A tap on a row opens the details with everything the appointment holds. */
	@Test
	public void viewAnAppointmentFromItsRow() throws Exception {
		Account a = primaryWithChild();
		String kid = call("child/list", auth(a)).getJSONArray("DATA").getJSONObject(0).getString("iChildID");
		LocalDateTime start = days(1, 17);
		addAppt(a, "Soccer", start, String.valueOf(6 + start.getDayOfWeek().getValue() % 7), "dtEnd",
				start.plusHours(2).format(SERVER), "vLocation", "Park", "vChildID", kid, "tNotes", "Boots");
		HomeActivity home = home();
		AppointmentFragment list = openAppointments(home);
		touch(row(list.mAppointmentListview, "Soccer").findViewById(R.id.layout_info), 200, 202);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(AppointmentEditDeleteItemActivity.class.getName(), opened.getComponent().getClassName());

		AppointmentEditDeleteItemActivity screen = details(opened);
		List<String> shown = new ArrayList<>();
		for (int id : new int[]{R.id.appoinment_title, R.id.appoinment_location, R.id.appoinment_droppingOff_details,
				R.id.appoinment_droppingOff_details_date, R.id.appoinment_pickingUp_details_date,
				R.id.appoinment_repeat_details, R.id.appoinment_notes_txt})
			shown.add(text(screen.findViewById(id)));
		assertEquals(List.of("Soccer", "Park", "Pat", " on " + fieldText(start), " at " + fieldText(start.plusHours(2)),
				"Every Week", "Boots"), shown);
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.mChildlist_h)).getChildCount());
	}

	/** Details, Edit, a new title for this occurrence only, then for all future ones. */
	@Test
	public void editThisOneThenAllFuture() throws Exception {
		Account a = primaryWithChild();
		AppointmentEditDeleteItemActivity screen = details(addAppt(a, "Swim", days(1, 7), "1"));
		Dialog d = edit(screen);
		assertEquals("Edit Appointment", text(d.findViewById(R.id.txt_header)));
		assertEquals("Swim", text(d.findViewById(R.id.edt_title)));
		assertEquals("Every Day", text(d.findViewById(R.id.repeat_value)));
		type(d, R.id.edt_title, "Swim lesson");
		d.findViewById(R.id.saveButton).performClick();
		choose(0);
		waitFor(() -> !d.isShowing() && text(screen.findViewById(R.id.appoinment_title)).equals("Swim lesson"));
		assertEquals("this one only", 2, stored(a).split("Swim lesson").length);

		Dialog again = edit(screen);
		type(again, R.id.edt_title, "Swim club");
		again.findViewById(R.id.saveButton).performClick();
		choose(1);
		waitFor(() -> !again.isShowing() && text(screen.findViewById(R.id.appoinment_title)).equals("Swim club"));
		assertFalse(stored(a).contains("\"Swim\""));
		assertFalse(stored(a).contains("Swim lesson"));
	}

	/** From the details screen: a one-off appointment, YES; the screen closes. */
	@Test
	public void deleteFromTheDetailsScreen() throws Exception {
		Account a = primaryWithChild();
		AppointmentEditDeleteItemActivity screen = details(addAppt(a, "Vet", days(1, 12), "0"));
		shadowOf(screen).clickMenuItem(R.id.delete);
		MaterialDialog sure = (MaterialDialog) latestDialog();
		assertEquals("Delete for real?", text(sure.getTitleView()));
		sure.getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(screen::isFinishing);
		assertEquals("", stored(a));
	}

	/** From a list row: swipe, delete, "all future" of a repeating one; the list reloads. */
	@Test
	public void deleteAllFutureFromAListRow() throws Exception {
		Account a = primaryWithChild();
		addAppt(a, "Choir", days(1, 18), "1");
		addAppt(a, "Vet", days(1, 12), "0");
		ListView rows = openAppointments(home()).mAppointmentListview;
		assertTrue(rows(rows).size() > 4);
		layOut(rows);
		rows.scrollListBy(200); // a scroll down past Vet and back: its row comes back recycled
		rows.scrollListBy(-200);
		assertEquals(View.GONE, row(rows, "Vet").findViewById(R.id.img_repeat).getVisibility());
		View choir = row(rows, "Choir");
		assertEquals(View.VISIBLE, choir.findViewById(R.id.img_repeat).getVisibility());
		touch(choir.findViewById(R.id.layout_info), 400, 200);
		choir.findViewById(R.id.delete_appt).performClick();
		choose(1);
		waitFor(() -> "Appointment Deleted Successfully".equals(ShadowToast.getTextOfLatestToast())
				&& rows(rows).size() > 0 && !rows(rows).contains("Choir"));
		assertEquals(List.of("#" + days(1, 0).toLocalDate(), "Vet"), rows(rows));
		assertFalse(stored(a).contains("Choir"));
	}

	/** From the edit dialog: Delete, "this one only" of a repeating one. */
	@Test
	public void deleteThisOneFromTheEditDialog() throws Exception {
		Account a = primaryWithChild();
		String first = addAppt(a, "Choir", days(1, 18), "1");
		AppointmentEditDeleteItemActivity screen = details(first);
		edit(screen).findViewById(R.id.delete_btn).performClick();
		choose(0);
		waitFor(screen::isFinishing);
		String data = stored(a);
		assertFalse(data.contains("\"iAppointmentID\":\"" + first + "\""));
		assertTrue(data.contains(days(2, 18).format(SERVER)));
	}
}
