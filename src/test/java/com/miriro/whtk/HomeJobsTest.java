/*
 * Robolectric tests that drive the home screen the way a user does. Each test first builds its
 * data on the server through `call` with an account's `auth`, stores that account's session, and
 * then launches `HomeActivity` through `launchHome`. `launchHome` records each controller in
 * `started` so that `closeScreens` can tear them down, and it idles the main looper so that
 * delayed work can run. Assertions read views by joining the texts of their `TextView`s, and they
 * poll with `waitFor` until server responses have arrived. The tests share state through the
 * default `SharedPreferences` (dialog flags and the list/calendar choice) and through the
 * `DataSource` singleton (detail beans and badge counts).
 */
package com.miriro.whtk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.customviews.AddToDo_Dialog;
import com.miriro.whtk.customviews.Appointment_Dialog;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.fragment.AppointmentFragment;
import com.miriro.whtk.fragment.ChatFragment;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.fragment.TODOFragment;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.Preference;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (HomeActivity, HomeFragment, the drawer), driven as a user drives it. */
public class HomeJobsTest extends AppTestBase {

	/** Replaces Robolectric's shadow of HttpResponseCache, which stores nothing, so the framework's own cache runs. */
	@Implements(HttpResponseCache.class)
	public static class FrameworkHttpResponseCache {
	}

	/**
	 * Holds controllers in launch order, so `started.get(0)` is a test's first screen and the last
	 * entry is the newest one.
	 */
	private final List<ActivityController<HomeActivity>> started = new ArrayList<>();

	/**
	 * Also called in the middle of a test to simulate leaving the app before a relaunch.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<HomeActivity> c : started)
			c.pause().stop().destroy();
		// Clearing the list means the `@After` run does not destroy controllers that a mid-test
		// call has already destroyed.
		started.clear();
	}

	/**
	 * The first two launches come before any `signIn`, so the welcome flags are still unset.
	 * Closing the screen without pressing the button leaves the dialog due again on the next
	 * launch; only the positive button stops it from showing on the third launch.
	 */
	@Test
	public void welcomeDialogShowsUntilGotIt() throws Exception {
		Account ann = newPrimary("Ann");
		addTodo(ann, "Buy milk", day(1, 10), ann);
		storeSession(ann);
		launchHome();
		assertEquals(app().getString(R.string.welcome_text), waitForDialog());
		closeScreens();
		HomeActivity home = launchHome();
		assertEquals(app().getString(R.string.welcome_text), waitForDialog());
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		ListView list = home.findViewById(R.id.scroll_appt_todo);
		waitFor(() -> list.getAdapter() != null);
		closeScreens();
		assertFalse(welcomeShowing(launchHome()));

		// Wipes both welcome flags, so the secondary's first launch shows its own dialog as if the
		// app were new.
		prefs().edit().clear().commit();
		Account bob = newSecondary(ann, "Bob");
		addTodo(ann, "Pack lunch", day(1, 7), bob);
		storeSession(bob);
		HomeActivity secondary = launchHome();
		assertEquals(app().getString(R.string.secondry_text), waitForDialog());
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		// The secondary's button sets both flags, and the next two assertions check each one.
		assertTrue(prefs().getBoolean(app().getString(R.string.pref_show_sec_dialog), false));
		assertTrue(prefs().getBoolean(app().getString(R.string.pref_show_welcome_dialog), false));
		// The to-do assigned to the secondary must appear in that account's list once the dialog
		// is gone.
		row(secondary.findViewById(R.id.scroll_appt_todo), "Pack lunch");
	}

	/**
	 * The list is expected to hold five items: a header for tomorrow (position 0, not checked
	 * here), then two rows for the one appointment (drop-off at its start, pick-up at its end),
	 * then a header for the day after, then the to-do. The handed-off to-do still appears in the
	 * list.
	 */
	@Test
	public void overviewShowsPendingHandOffsThenRowsUnderDateHeaders() throws Exception {
		Account ann = newPrimary("Ann"), bob = newSecondary(ann, "Bob");
		addAppointment(ann, "Dentist", day(1, 9), day(1, 11), ann, ann);
		String todo = addTodo(ann, "Buy milk", day(2, 10), ann);
		handOffTodo(ann, todo, bob);
		signIn(ann);
		HomeActivity home = launchHome();
		ListView list = home.findViewById(R.id.scroll_appt_todo);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertTrue(item(list, 1).contains("Dentist|9:00am|DROP-OFF: ANN"));
		assertTrue(item(list, 2).contains("Dentist|11:00am|PICK-UP: ANN"));
		assertEquals(header(2) + "|", item(list, 3));
		assertTrue(item(list, 4).contains("Buy milk"));
		// The pinned header above the list shows the first day's header.
		assertEquals(header(1), ((TextView) home.findViewById(R.id.txtDateHeader_appt_todo)).getText().toString());

		assertEquals(View.VISIBLE, home.findViewById(R.id.handoff_container).getVisibility());
		ViewGroup strip = home.findViewById(R.id.hands_off_list);
		// The one pending hand-off appears as one child of the strip, marked as sent.
		assertEquals(1, strip.getChildCount());
		assertTrue(texts(strip.getChildAt(0)).startsWith("Buy milk|"));
		assertTrue(texts(strip.getChildAt(0)).contains("|SENT "));

		handOffTodo(ann, addTodo(ann, "Pack lunch", day(2, 7), ann), bob);
		handOffTodo(ann, addTodo(ann, "Walk dog", day(2, 8), ann), bob);
		// Pausing and resuming makes the screen reload, and that reload picks up the two hand-offs
		// created since the launch.
		started.get(0).pause().resume();
		waitFor(() -> strip.getChildCount() == 3);
		// Once the strip holds three hand-offs, its container's height is set to the fixed
		// dimension.
		assertEquals((int) app().getResources().getDimension(R.dimen.hands_off_layout_height),
				home.findViewById(R.id.handoff_container).getLayoutParams().height);
	}

	/**
	 * `drag` with equal x values is a tap on the row's main layout. Each `nextScreen` call takes
	 * the next started intent in order, so the three checks see three separate starts.
	 */
	@Test
	public void tappingARowOpensItsDetails() throws Exception {
		Account ann = newPrimary("Ann"), bob = newSecondary(ann, "Bob");
		String appt = addAppointment(ann, "Dentist", day(1, 9), day(1, 11), ann, ann);
		String todo = addTodo(ann, "Buy milk", day(1, 10), ann);
		handOffTodo(ann, todo, bob);
		signIn(ann);
		HomeActivity home = launchHome();
		ListView list = home.findViewById(R.id.scroll_appt_todo);

		drag(row(list, "Dentist").findViewById(R.id.mainLayout), 100, 100);
		assertEquals(AppointmentEditDeleteItemActivity.class.getName(), nextScreen(home));
		// The tap also stores the chosen item's id in `DataSource`, which is where the details
		// screen reads it from.
		assertEquals(appt, DataSource.getInstance().getmAppointmentDetailBean().iAppointmentID);
		drag(row(list, "Buy milk").findViewById(R.id.mainLayout), 100, 100);
		assertEquals(AddToDoEditDeleteActivity.class.getName(), nextScreen(home));
		assertEquals(todo, DataSource.getInstance().getmTODODetailBean().iTodoID);
		ViewGroup strip = home.findViewById(R.id.hands_off_list);
		drag(strip.getChildAt(0).findViewById(R.id.layout_info), 100, 100);
		assertEquals(HandOffOutgoingDetailActivity.class.getName(), nextScreen(home));
	}

	/**
	 * A drag from 300 to 200 moves 100 pixels left, which swipes the row open and shows its action
	 * buttons. The test then clicks those buttons on the same row view.
	 */
	@Test
	public void swipeActionsHandOffMarkDoneAndDelete() throws Exception {
		Account ann = newPrimary("Ann");
		newSecondary(ann, "Bob");
		String appt = addAppointment(ann, "Dentist", day(1, 9), day(1, 11), ann, ann);
		String todo = addTodo(ann, "Buy milk", day(1, 10), ann);
		signIn(ann);
		HomeActivity home = launchHome();
		ListView list = home.findViewById(R.id.scroll_appt_todo);

		View milk = row(list, "Buy milk");
		drag(milk.findViewById(R.id.mainLayout), 300, 200);
		milk.findViewById(R.id.handsoff).performClick();
		// The hand-off button only needs to open the dialog, so the test dismisses it at once.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HandOff_Dialog);
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();

		milk.findViewById(R.id.event_icon).performClick();
		waitFor(() -> todoDone(ann, todo));
		waitFor(() -> shadowOf(((ImageView) row(list, "Buy milk").findViewById(R.id.event_icon)).getDrawable())
				.getCreatedFromResId() == R.drawable.todo_rect_fill);

		View dentist = row(list, "Dentist");
		drag(dentist.findViewById(R.id.mainLayout), 300, 200);
		dentist.findViewById(R.id.delete_appt).performClick();
		assertEquals("Are you absolutely sure you want to delete this appointment?", waitForDialog());
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> "Appointment Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// A `SUCCESS` of `0` from the detail call shows that the server no longer has the
		// appointment.
		assertEquals("0", call("appointment/detail", auth(ann), "iAppointmentID", appt, "is_main", "y").getString("SUCCESS"));
		// Deleting the appointment removes both of its rows, leaving the date header and the to-do
		// row. Deleting the to-do then empties the list, header included.
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(texts(list.getChildAt(1)).contains("Buy milk"));

		View last = row(list, "Buy milk");
		drag(last.findViewById(R.id.mainLayout), 300, 200);
		last.findViewById(R.id.delete_appt).performClick();
		assertEquals("Are you absolutely sure you want to delete this todo?", waitForDialog());
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(() -> "Todo Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> list.getChildCount() == 0);
	}

	/**
	 * On the first launch the add tooltip shows. Opening the menu hides it and shows the
	 * appointment tooltip, and opening that sub-button hides the appointment tooltip in turn. On a
	 * relaunch neither tooltip returns, and a secondary account has no add button at all.
	 */
	@Test
	public void addButtonOpensTheAddDialogsForPrimaryAndTooltipsShowOnce() throws Exception {
		signIn(newPrimary("Ann"));
		HomeActivity home = launchHome();
		View addTip = home.findViewById(R.id.add_action), apptTip = home.findViewById(R.id.layout_appt);
		assertEquals(View.VISIBLE, addTip.getVisibility());
		fab(home).performClick();
		assertEquals(View.GONE, addTip.getVisibility());
		assertEquals(View.VISIBLE, apptTip.getVisibility());
		// Sub-button 1 opens the appointment dialog, tagged `dialog`. Sub-button 2 opens the to-do
		// dialog, tagged `dialog1`.
		subButton(home, 1).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof Appointment_Dialog);
		assertEquals(View.GONE, apptTip.getVisibility());
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
		// Gives the dismissed dialog and the menu a second on the main looper before the menu is
		// opened again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		fab(home).performClick();
		subButton(home, 2).performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog1") instanceof AddToDo_Dialog);
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog1")).dismiss();
		home.onBackPressed();
		assertTrue(home.isFinishing());

		HomeActivity again = launchHome();
		assertEquals(View.GONE, again.findViewById(R.id.add_action).getVisibility());
		fab(again).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.layout_appt).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.layout_todo).getVisibility());

		Account bob = newSecondary(newPrimary("Cat"), "Bob");
		signIn(bob);
		HomeActivity secondary = launchHome();
		assertNull(fab(secondary));
		assertEquals(View.GONE, secondary.findViewById(R.id.add_action).getVisibility());
	}

	/**
	 * Each appointment gets its own kid, so the calendar can be checked for two different colours.
	 * The list/calendar choice made on one launch must hold on the next.
	 */
	@Test
	public void switchesBetweenListAndCalendarRememberedAcrossLaunches() throws Exception {
		Account ann = newPrimary("Ann");
		String dentist = addAppointment(ann, "Dentist", day(1, 9), day(1, 11), ann, ann, addKid(ann, "Kim", "#EE1F59"));
		String swim = addAppointment(ann, "Swim", day(1, 13), day(1, 14), ann, ann, addKid(ann, "Lou", "#3366CC"));
		signIn(ann);
		HomeActivity home = launchHome();
		View listView = home.findViewById(R.id.main_content_layout_listview), calendar = home.findViewById(R.id.calendarview);
		assertEquals(View.VISIBLE, listView.getVisibility());
		home.findViewById(R.id.img_listview).performClick();
		assertEquals(View.GONE, listView.getVisibility());
		assertEquals(View.VISIBLE, calendar.getVisibility());

		HomeActivity again = launchHome();
		assertEquals(View.VISIBLE, again.findViewById(R.id.calendarview).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_SeeMore).getVisibility());
		// The calendar list is expected to have two items, and the item at position 1 holds
		// tomorrow's appointments.
		ListView days = again.findViewById(R.id.calendar_list);
		waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 2);
		assertTrue(item(days, 1).contains("|Dentist|Main St|"));
		// Inside the day item, each appointment's view has the appointment id (parsed as an int)
		// as its view id. That is how the loop below finds each one.
		View tomorrow = days.getAdapter().getView(1, null, days); // each rect filled with its kid's colour
		for (String[] appt : new String[][]{{dentist, "#EE1F59"}, {swim, "#3366CC"}})
			assertEquals(Color.parseColor(appt[1]), ((GradientDrawable) tomorrow.findViewById(Integer.parseInt(appt[0]))
					.findViewById(R.id.content_layout).getBackground()).getColor().getDefaultColor());

		DrawerLayout drawer = again.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		// While the drawer is open, the "see more" layout is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.layout_SeeMore).getVisibility());
		drawer.closeDrawer(GravityCompat.START, false);
		again.findViewById(R.id.img_listview).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.main_content_layout_listview).getVisibility());
		// After switching back to the list, a new launch starts in list view again.
		HomeActivity third = launchHome();
		assertEquals(View.GONE, third.findViewById(R.id.calendarview).getVisibility());
	}

	/**
	 * Three items are unread for the secondary: an appointment, a to-do and a received hand-off.
	 * Their badge counts are keyed by drawer position, as the map {1=1, 2=1, 4=1} shows. The test
	 * visits every section and checks each screen, its title and that its count is reset.
	 */
	@Test
	public void drawerOpensEachSectionWithItsTitleAndUnreadCounts() throws Exception {
		Account ann = newPrimary("Ann"), bob = newSecondary(ann, "Bob");
		addAppointment(ann, "Dentist", day(1, 9), day(1, 11), bob, ann);
		addTodo(ann, "Buy milk", day(1, 10), bob);
		handOffTodo(ann, addTodo(ann, "Pack lunch", day(1, 7), ann), bob);
		signIn(bob);
		HomeActivity home = launchHome();
		waitFor(() -> "{1=1, 2=1, 4=1}".equals(String.valueOf(DataSource.getInstance().getBadgeCount())));
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		ListView sections = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.openDrawer(GravityCompat.START, false);
		waitFor(() -> "1".equals(badge(sections, 1)) && "1".equals(badge(sections, 2)) && "1".equals(badge(sections, 4)));

		// Indexed by drawer position, so `screens[pos]` is the fragment that position should show.
		Class<?>[] screens = {HomeFragment.class, AppointmentFragment.class, TODOFragment.class, ChatFragment.class,
				HandsOffFragment.class};
		String[] titles = app().getResources().getStringArray(R.array.tab_name);
		TextView title = home.findViewById(R.id.screen_name);
		for (int pos : new int[]{1, 2, 3, 4, 0}) {
			sections.performItemClick(sections.getChildAt(pos), pos, pos);
			// Waits out the delay before the section swap, the same 350 ms that `launchHome` uses.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
			if (pos == 2) { // Back that only closes the drawer keeps the section and its header
				drawer.openDrawer(GravityCompat.START, false);
				home.onBackPressed();
			}
			int section = pos;
			if (pos != 3 && pos != 0) // the section's reset and the count after it have come back
				waitFor(() -> Integer.valueOf(0).equals(DataSource.getInstance().getBadgeCount().get(section)));
			// Only the sections with counters (1, 2 and 4) have a reset count to wait for. Home,
			// at position 0, shows no title.
			assertEquals(screens[pos], home.getCurrentSelectedFragement().getClass());
			if (pos > 0)
				assertEquals(titles[pos], title.getText().toString());
			assertEquals(pos > 0 ? View.VISIBLE : View.GONE, title.getVisibility());
		}
		// Every count is now zero, and the server agrees for appointments.
		waitFor(() -> "{1=0, 2=0, 4=0}".equals(String.valueOf(DataSource.getInstance().getBadgeCount())));
		assertEquals(0, call("user/getUnreadCount", auth(bob)).getJSONObject("DATA").getInt("unread_appointment"));
		drawer.closeDrawer(GravityCompat.START, false);
		drawer.openDrawer(GravityCompat.START, false);
		// After the drawer is closed and opened again, the cleared badges show empty text.
		waitFor(() -> "".equals(badge(sections, 1)) && "".equals(badge(sections, 4)));
	}

	/**
	 * The first launch skips `launchHome`'s idle, so back is pressed before any section fragment
	 * is in place. The second launch leaves the screen after a drawer tap but before the delayed
	 * swap runs; once the screen comes back, the swap must still complete.
	 */
	@Test
	public void backOrLeavingBeforeTheSectionSwapIsSafe() throws Exception {
		signIn(newPrimary("Ann"));
		ActivityController<HomeActivity> opening = Robolectric.buildActivity(HomeActivity.class).setup();
		started.add(opening);
		opening.get().onBackPressed(); // before the first fragment has come
		assertTrue(opening.get().isFinishing());

		HomeActivity home = launchHome();
		// `launchHome` has just appended its controller, so the last entry belongs to this screen.
		ActivityController<HomeActivity> c = started.get(started.size() - 1);
		ListView sections = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		waitFor(() -> sections.getChildCount() > 2);
		sections.performItemClick(sections.getChildAt(2), 2, 2);
		// Saving state before the swap runs is the case in which a fragment swap could be
		// attempted after the state was saved.
		c.pause().saveInstanceState(new Bundle()).stop(); // left within the swap's delay
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
		c.restart().resume();
		waitFor(() -> home.getCurrentSelectedFragement() instanceof TODOFragment);
	}

	/**
	 * The extra to-do is added after the online fetch. When the offline list shows the first to-do
	 * without the new one, its data must have come from the earlier cached response rather than
	 * from the server.
	 */
	@Test
	@Config(shadows = FrameworkHttpResponseCache.class)
	public void offlineShowsTheLastFetchedListFromTheCacheAndTheNoConnectionPopup() throws Exception {
		Account ann = newPrimary("Ann");
		addTodo(ann, "Buy milk", day(1, 10), ann);
		signIn(ann);
		// On a device the framework's HTTP stack (this OkHttp) is set up before any cache call; on the
		// JVM nothing loads it, and the framework cache's header handling needs its static set-up.
		Class.forName("com.android.okhttp.OkHttpClient");
		HomeActivity online = launchHome();
		ListView list = online.findViewById(R.id.scroll_appt_todo);
		// Two children here are the date header and the one to-do row.
		waitFor(() -> list.getChildCount() == 2);
		addTodo(ann, "Pack lunch", day(1, 7), ann);

		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen treats the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		HomeActivity offline = launchHome();
		assertEquals("No internet connection. Please check your network settings and try again.", waitForDialog());
		ListView cached = offline.findViewById(R.id.scroll_appt_todo);
		waitFor(() -> cached.getChildCount() == 2);
		assertTrue(texts(cached.getChildAt(1)).contains("Buy milk"));
		assertFalse(texts(cached).contains("Pack lunch"));
	}

	// ---------------------------------------------------------------- helpers

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** The session of the account, its welcome dialog already dismissed. */
	private static void signIn(Account account) {
		// Sets both dialog flags, so neither the primary's nor the secondary's first-launch dialog
		// appears.
		storeSession(account);
		Preference preference = new Preference(app());
		preference.savePreferences(app().getString(R.string.pref_show_welcome_dialog), true);
		preference.savePreferences(app().getString(R.string.pref_show_sec_dialog), true);
	}

	private HomeActivity launchHome() {
		// `setup` runs create, start and resume; the idle that follows lets the delayed first
		// section swap run.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		started.add(c);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
		return c.get();
	}

	/** "yyyy-MM-dd HH:00:00" the given number of days from today. */
	private static String day(int days, int hour) {
		// Only the hour is set on the calendar, but the pattern writes literal zeros for minutes
		// and seconds. So `day(1, 10)` gives tomorrow's date followed by `10:00:00`.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return new SimpleDateFormat("yyyy-MM-dd HH:00:00", Locale.US).format(c.getTime());
	}

	/** The list's date header text for the day the given number of days from today. */
	private static String header(int days) {
		// Uses `Locale.US`, so day and month names match English headers whatever the default
		// locale is.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("EEE MMM d", Locale.US).format(c.getTime());
	}

	/**
	 * With no kids passed, `vChildID` is sent as an empty string. The fixed `Main St` location is
	 * what the calendar check expects to find.
	 */
	private static String addAppointment(Account by, String title, String start, String end, Account drop, Account pick,
			String... kids) throws Exception {
		return call("appointment/add", auth(by), "vTitle", title, "dtStart", start, "dtEnd", end, "vLocation", "Main St",
				"iUserID", drop.userId, "iUserID_2", pick.userId, "vAlertBefore", "0", "vAlertRepeat", "0",
				"vChildID", String.join(",", kids), "tNotes", "", "repeat_end", "").getJSONObject("DATA").getString("iAppointmentID");
	}

	private static String addKid(Account by, String name, String color) throws Exception {
		return call("child/add", auth(by), "vChildName", name, "vColor", color, "iAvatarID", "1")
				.getJSONObject("DATA").getString("iChildID");
	}

	private static String addTodo(Account by, String title, String due, Account holder) throws Exception {
		return call("todo/add", auth(by), "vTitle", title, "dtTask", due, "iUserID", holder.userId, "vAlertBefore", "0",
				"vAlertRepeat", "0", "vChildID", "", "tNotes", "", "repeat_end", "").getJSONObject("DATA").getString("iTodoID");
	}

	/**
	 * Every hand-off is due tomorrow at 6:00 and carries the same reason.
	 */
	private static void handOffTodo(Account from, String todo, Account to) throws Exception {
		call("handoff/add_todo_ho", auth(from), "is_main", "y", "tReason", "Busy", "iTodoID", todo, "vAlertBefore", "0",
				"iCaregiverID", to.userId, "dtDue", day(1, 6));
	}

	/**
	 * Any failure of the call becomes an `AssertionError`, so the test fails instead of the method
	 * returning false.
	 */
	private static boolean todoDone(Account account, String todo) {
		try {
			return "y".equals(call("todo/detail", auth(account), "iTodoID", todo, "is_main", "y").getJSONObject("DATA").getString("eRead"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns null while the drawer has not laid out that row; once it has, an empty badge gives
	 * "".
	 */
	private static String badge(ListView sections, int position) {
		View row = sections.getChildAt(position);
		return row == null ? null : ((TextView) row.findViewById(R.id.txt_value)).getText().toString();
	}

	/** The list row showing the text, once the list shows it. */
	private static View row(ListView list, String text) {
		// A one-element array is used because the lambda can only capture effectively final
		// locals, and it still has to hand back the row it found.
		View[] found = new View[1];
		waitFor(() -> {
			// Searches only the children the list has currently laid out, stops at the first
			// match, and keeps polling until a row containing the text appears.
			for (int i = 0; i < list.getChildCount() && found[0] == null; i++)
				found[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Checks every dialog shown so far. A dialog counts only if it belongs to this screen, is
	 * still showing, and its text starts with the welcome wording.
	 */
	private static boolean welcomeShowing(HomeActivity home) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof MaterialDialog && d.getOwnerActivity() == home && d.isShowing()
					&& ((MaterialDialog) d).getContentView().getText().toString().startsWith("Welcome!"))
				return true;
		return false;
	}

	/** The texts of the list's item at the position, as its adapter draws it. */
	private static String item(ListView list, int position) {
		// Passing no reusable view makes the adapter build a fresh row, so any position can be
		// read, even one not laid out.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The texts of the view's text views, each followed by "|". */
	private static String texts(View v) {
		// A row showing "Dentist" and "9:00am" gives "Dentist|9:00am|". Views that are neither
		// text views nor groups add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** A finger down at x, moved to toX, lifted: a tap when equal, else a swipe. */
	private static void drag(View v, int x, int toX) {
		// Event times of 0, 10 and 20 ms keep the gesture in order. Every event uses y = 10, so
		// only the horizontal move decides between a tap and a swipe.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private static String nextScreen(HomeActivity home) {
		// Takes the next started intent from the shadow's queue, so calling it again moves on to a
		// later start.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	/** The add button in HomeFragment's "liner" layout, or null. */
	private static View fab(HomeActivity home) {
		// A secondary account's layout has no child here, so this returns null, as the add-button
		// test checks.
		ViewGroup liner = home.mHomeFragment.getView().findViewById(R.id.liner);
		return liner.getChildCount() == 0 ? null : liner.getChildAt(0);
	}

	/** An open menu's sub-button (the menu adds them to the content view). */
	private static View subButton(HomeActivity home, int id) {
		// Looks only at the direct children of the content view and matches a sub-button by its
		// view id.
		ViewGroup content = home.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof SubActionButton && content.getChildAt(i).getId() == id)
				return content.getChildAt(i);
		throw new AssertionError("no sub-button " + id);
	}
}
