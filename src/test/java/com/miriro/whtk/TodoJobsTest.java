/*
 * Drives the app's to-do screens end to end under Robolectric. Each test seeds accounts, children
 * and to-dos through direct server calls, opens Home or the details screen, taps through views and
 * dialogs, then checks both the rows on screen and what the server's list endpoint returns. The
 * helpers build on one another: verifiedPrimary relies on printedLink capturing System.out,
 * openTodoSection relies on home, and openRow relies on row and drag. Every screen started through
 * home or openRow is recorded in started so that closeScreens can tear it down after each test.
 * Date input goes through setDateTime, which expects the date picker first and the time picker
 * after it.
 */
package com.miriro.whtk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.RepeatItemBean;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.fragment.TODOFragment;
import com.miriro.whtk.fragment.TodoCompletedFragment;
import com.miriro.whtk.fragment.TodoUncompletedFragment;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.Preference;

import org.json.JSONArray;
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
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do jobs, each driven through its own screen against the stub server. */
public class TodoJobsTest extends AppTestBase {

	static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Controllers in start order. duePickerSurvivesTheScreenBeingRecreated takes the last one as
	 * the details screen, so openRow must add its controller before returning.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void closeScreens() {
		// Runs pause, stop and destroy in lifecycle order so that no activity from one test stays
		// alive into the next.
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
	}

	/**
	 * Fills every field of the add form, including a weekly repeat with an end date, then checks
	 * that the server expanded it into dated rows that carry the chosen caregiver, child, alert
	 * and notes.
	 */
	@Test
	public void addWeeklyTodoFromTodoSection() throws Exception {
		Account a = verifiedPrimary("Tina");
		String kid = kid(a, "Ann");
		// A second caregiver gives the caregiver picker another entry besides the account itself;
		// pick(1, ...) below expects Sam at index 1.
		call("caretaker/add", auth(a), "vUserName", "Sam", "vEmail", newEmail("sam"), "eType", "Secondary");
		TODOFragment section = openTodoSection(a);
		section.getView().findViewById(1).performClick();
		View form = waitForTodoDialog(section.getFragmentManager(), "dialog").getWindow().getDecorView();

		// Waits until the form has loaded its caregivers, which shows as the account's own name in
		// the due-name field.
		waitFor(() -> text(form, R.id.edt_due_name).equals("Tina"));
		setText(form, R.id.edt_todo_title, "Buy shoes");
		setText(form, R.id.edt_notes, "Size 30");
		form.findViewById(R.id.edt_due_name).performClick();
		pick(1, DialogAction.POSITIVE);
		assertEquals("Sam", text(form, R.id.edt_due_name));
		// Moving two days ahead before taking the next Monday keeps the due date at least three
		// days away, so it lies in the future even late in the day. For example, on a Sunday two
		// days on is Tuesday, and the next Monday is six days out.
		LocalDateTime due = LocalDateTime.now().plusDays(2).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
		form.findViewById(R.id.todoedt_due_date).performClick();
		setDateTime(due.withHour(9).withMinute(30));
		form.findViewById(R.id.alert_linearLayout).performClick();
		// The alert choice at index 3; the server row later records vAlertBefore as 3.
		pick(3, DialogAction.POSITIVE);
		form.findViewById(R.id.repeat_linearLayout).performClick();
		Dialog repeat = latestDialog();
		// Row 2 of the repeat list sets the repeat to weekly and reveals the weekday list.
		shadowOf((ListView) repeat.findViewById(R.id.repeatList)).performItemClick(2);
		shadowOf((ListView) repeat.findViewById(R.id.weekList)).performItemClick(3);
		repeat.findViewById(R.id.saveButton).performClick();
		assertEquals("Every Week", text(form, R.id.todorepeat_value));
		assertEquals(View.VISIBLE, form.findViewById(R.id.endRepeat_linearLayout).getVisibility());
		form.findViewById(R.id.endRepeat_value).performClick();
		pick(1, DialogAction.POSITIVE);
		// The end is nine days after the due Monday, which is the Wednesday of the following week.
		// The occurrences are therefore Mon, Wed, Mon, Wed, which is the count of four checked at
		// the end.
		setDateTime(due.plusDays(9).withHour(9).withMinute(30));
		// Tapping row 1 of the repeat list and then cancelling must leave the weekly choice in
		// place.
		form.findViewById(R.id.repeat_linearLayout).performClick(); // a look, a tap, then Cancel
		Dialog again = latestDialog();
		assertTrue("the due day, not the end's", ((RepeatItemBean) ((ListView) again.findViewById(R.id.weekList)).getItemAtPosition(1)).isChecked);
		shadowOf((ListView) again.findViewById(R.id.repeatList)).performItemClick(1);
		again.findViewById(R.id.cancelButton).performClick();
		// Lets the cancelled dialog's queued work finish before the repeat dialog is opened again,
		// so latestDialog next returns the fresh dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		form.findViewById(R.id.repeat_linearLayout).performClick(); // reopened and saved as it shows
		// Saving the reopened dialog unchanged must keep the weekly Mon/Wed choice; the server row
		// below still shows 7,9.
		latestDialog().findViewById(R.id.saveButton).performClick();
		form.findViewById(R.id.saveButton).performClick();

		// The list is taken once, and the wait then watches this same view while the section
		// refreshes it.
		ListView list = activeList(section).todoList;
		waitFor(() -> titles(list).contains("Buy shoes"));
		// Rows come back soonest first, so row 0 is the first occurrence, the due Monday itself.
		JSONArray rows = list(a, "noncompleted").getJSONArray("DATA");
		JSONObject first = rows.getJSONObject(0);
		// Joining the expected and the actual fields with | compares all eight in one assertion
		// and shows every mismatch at once.
		assertEquals(String.join("|", "Buy shoes", due.toLocalDate() + " 09:30:00", "7,9", "3",
				due.plusDays(9).toLocalDate() + " 09:30:00", "Sam", kid, "Size 30"), String.join("|", first.getString("vTitle"),
				first.getString("dtTask"), first.getString("vAlertRepeat"), first.getString("vAlertBefore"),
				first.getString("repeat_end"), first.getString("vUserName"), first.getString("vChildID"), first.getString("tNotes")));
		assertEquals(4, rows.length()); // Mon, Wed, Mon, Wed up to the end of the repeat
	}

	/**
	 * Seeds three active to-dos out of order and two completed ones. It checks that active rows
	 * run soonest first and completed rows most recently completed first, and that a
	 * pull-to-refresh picks up a to-do added after the screen loaded.
	 */
	@Test
	public void browseActiveAndCompletedInOrderAndPullToRefresh() throws Exception {
		Account a = verifiedPrimary("Bea");
		String kid = kid(a, "Ann");
		LocalDateTime now = LocalDateTime.now();
		todo(a, "Third", now.plusDays(3), "0", kid);
		todo(a, "First", now.plusDays(1), "0", kid);
		todo(a, "Second", now.plusDays(2), "0", kid);
		call("todo/mark_read", auth(a), "iTodoID", todo(a, "Done before", now.plusDays(5), "0", kid), "is_main", "y");
		// Over one second apart, so the two completion stamps differ even at whole-second
		// resolution. Done last is due sooner than Done before, so its coming first shows that
		// completed rows sort by completion time, newest first.
		Thread.sleep(1100);
		call("todo/mark_read", auth(a), "iTodoID", todo(a, "Done last", now.plusDays(4), "0", kid), "is_main", "y");
		TODOFragment section = openTodoSection(a);
		assertEquals(List.of("First", "Second", "Third"), titles(activeList(section).todoList));

		section.getView().findViewById(R.id.completedTodo_ll).performClick();
		ListView done = completedList(section).todoList;
		waitFor(() -> done.getAdapter() != null);
		// Switching sections must show the completed list and hide the active one, not show both.
		waitFor(() -> completedList(section).isVisible() && !activeList(section).isVisible());
		assertEquals(List.of("Done last", "Done before"), titles(done));

		// Added after the screen has loaded and due sooner than the others, so it should appear
		// only after the refresh, at the top.
		todo(a, "Soonest", now.plusHours(12), "0", kid);
		section.getView().findViewById(R.id.activetodo_ll).performClick();
		pullToRefresh(activeList(section).swipeRefreshLayout);
		waitFor(() -> titles(activeList(section).todoList).size() == 4);
		assertEquals(List.of("Soonest", "First", "Second", "Third"), titles(activeList(section).todoList));
		// The spinner that pullToRefresh switched on must be off again once the reload has
		// finished.
		assertFalse(activeList(section).swipeRefreshLayout.isRefreshing());
	}

	/**
	 * Opens the details screen of a weekly to-do and checks that each field shows the server's
	 * values in the screen's own formats.
	 */
	@Test
	public void viewTodoDetails() throws Exception {
		Account a = verifiedPrimary("Vic");
		LocalDateTime due = LocalDateTime.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)).withHour(8).withMinute(15).withSecond(0);
		todo(a, "Walk dog", due, "8,10", kid(a, "Ann"), "tNotes", "Bring a ball"); // Tuesdays and Thursdays
		AddToDoEditDeleteActivity details = openRow(openTodoSection(a), 0);
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.text_doname).equals("Walk dog"));
		View screen = details.getWindow().getDecorView();
		assertEquals("Vic", text(screen, R.id.due_txt_name));
		// The details date line starts with " on " and uses a 12-hour clock with AM/PM.
		assertEquals(" on " + due.format(DateTimeFormatter.ofPattern("EEE, MMM dd, yyyy hh:mm a")), text(screen, R.id.edt_due_date));
		assertEquals("Every Week", text(screen, R.id.repeattextvalue));
		assertEquals("Bring a ball", text(screen, R.id.todo_notes_txt));
		// One child was added, so exactly one child view is expected.
		assertEquals(1, ((android.view.ViewGroup) screen.findViewById(R.id.mChildlist_h)).getChildCount());
	}

	/**
	 * Edits the second occurrence of a weekly to-do and checks that the first keeps its old title
	 * while every later one takes the new title.
	 */
	@Test
	public void editRepeatingTodoFromThisOneOn() throws Exception {
		Account a = verifiedPrimary("Eve");
		todo(a, "Feed cat", LocalDateTime.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).withHour(10).withMinute(0), "7,9", kid(a, "Ann"));
		// Row 1 is the second occurrence; editing from there leaves row 0 as it was, which the
		// final checks rely on.
		AddToDoEditDeleteActivity details = openRow(openTodoSection(a), 1);
		View screen = details.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.text_doname).equals("Feed cat"));
		shadowOf(details).clickMenuItem(R.id.edit);
		View form = waitForTodoDialog(details.getSupportFragmentManager(), "dialog").getWindow().getDecorView();
		// Both the caregiver and the single child must be loaded before Save, or the
		// unchanged-form check could meet a half-filled form.
		waitFor(() -> text(form, R.id.edt_due_name).equals("Eve")
				&& ((android.view.ViewGroup) form.findViewById(R.id.linearChild)).getChildCount() == 1);
		form.findViewById(R.id.saveButton).performClick();
		// Saving a form that still holds the loaded values is refused with this toast.
		assertEquals("Edit data first", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.repeat_linearLayout).performClick();
		// The repeat dialog summarises the stored 7,9 choice in words.
		assertEquals("Repeats every Monday and Wednesday", text(latestDialog().getWindow().getDecorView(), R.id.events_occur_txt));
		latestDialog().findViewById(R.id.cancelButton).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		setText(form, R.id.edt_todo_title, "Feed the cat");
		form.findViewById(R.id.saveButton).performClick();
		// The scope choice at index 1, which the checks below show applies the edit to this
		// occurrence and every later one.
		pick(1, DialogAction.POSITIVE);
		waitFor(() -> text(screen, R.id.text_doname).equals("Feed the cat"));
		JSONArray rows = list(a, "noncompleted").getJSONArray("DATA");
		assertEquals("Feed cat", rows.getJSONObject(0).getString("vTitle"));
		for (int i = 1; i < rows.length(); i++)
			assertEquals("Feed the cat", rows.getJSONObject(i).getString("vTitle"));
	}

	/**
	 * Deletes every occurrence from the second on by swiping the list, then deletes the one that
	 * is left from its details screen.
	 */
	@Test
	public void deleteAllFutureFromListThenThisOneFromDetails() throws Exception {
		Account a = verifiedPrimary("Dan");
		// Repeat value "1" yields more than one row here: after deleting from row 1 onward,
		// exactly one row remains.
		todo(a, "Water plants", LocalDateTime.now().plusDays(1).withHour(10).withMinute(0), "1", kid(a, "Ann"));
		TODOFragment section = openTodoSection(a);
		ListView active = activeList(section).todoList;
		// A move from x 200 to x 150 is a 50-pixel swipe to the left, which uncovers the row's
		// delete button.
		drag(row(active, 1), 200, 150).findViewById(R.id.delete_appt).performClick();
		// The option at index 1 acts on the tap alone, without a button; only row 0 survives, so
		// it removed row 1 and every row after it.
		pick(1, null);
		waitFor(() -> titles(active).size() == 1);
		assertEquals("Todo Deleted Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(a, "noncompleted").getJSONArray("DATA").length());

		AddToDoEditDeleteActivity details = openRow(section, 0);
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.text_doname).equals("Water plants"));
		shadowOf(details).clickMenuItem(R.id.delete);
		waitForDialog();
		((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick(); // "this to-do only", preselected
		// The details screen finishes itself once its to-do has been deleted.
		waitFor(details::isFinishing);
		// With no to-dos left, the list reply carries SUCCESS "0", its failure branch.
		assertEquals("0", list(a, "noncompleted").getString("SUCCESS"));
	}

	/**
	 * Ticking an active row moves it to the completed list, and the server then stores eRead as
	 * "y".
	 */
	@Test
	public void markTodoComplete() throws Exception {
		Account a = verifiedPrimary("Max");
		String kid = kid(a, "Ann");
		todo(a, "Pack bag", LocalDateTime.now().plusDays(1), "0", kid);
		todo(a, "Pay fees", LocalDateTime.now().plusDays(2), "0", kid);
		TODOFragment section = openTodoSection(a);
		ListView active = activeList(section).todoList;
		row(active, 0).findViewById(R.id.checkbox_global_todo).performClick();
		waitFor(() -> titles(active).equals(List.of("Pay fees")));
		assertEquals(List.of("Pack bag"), titles(completedList(section).todoList));
		JSONObject done = list(a, "completed").getJSONArray("DATA").getJSONObject(0);
		assertEquals("Pack bag", done.getString("vTitle"));
		assertEquals("y", done.getString("eRead"));
	}

	/**
	 * Unticking a completed row moves it back to the active list, and the server stores eRead as
	 * "n" again.
	 */
	@Test
	public void reopenCompletedTodo() throws Exception {
		Account a = verifiedPrimary("Ray");
		String id = todo(a, "Pack bag", LocalDateTime.now().plusDays(1), "0", kid(a, "Ann"));
		call("todo/mark_read", auth(a), "iTodoID", id, "is_main", "y");
		TODOFragment section = openTodoSection(a);
		section.getView().findViewById(R.id.completedTodo_ll).performClick();
		ListView done = completedList(section).todoList;
		waitFor(() -> titles(done).equals(List.of("Pack bag")));
		row(done, 0).findViewById(R.id.checkbox_global_todo).performClick();
		waitFor(() -> titles(done).isEmpty());
		assertEquals(List.of("Pack bag"), titles(activeList(section).todoList));
		assertEquals("n", list(a, "noncompleted").getJSONArray("DATA").getJSONObject(0).getString("eRead"));
	}

	/**
	 * A to-do created by the primary and assigned to the secondary can be opened by the secondary.
	 * Each swipe delete, edit and delete attempt is refused with a dialog, and the server still
	 * holds the row.
	 */
	@Test
	public void secondaryCaregiverOpensTodosButCannotEditOrDelete() throws Exception {
		Account p = verifiedPrimary("Pia"), s = secondary(p, "Sid");
		// The extra iUserID pair assigns the to-do to Sid, while Pia stays its creator.
		todo(p, "Sweep", LocalDateTime.now().plusDays(1), "0", kid(p, "Ann"), "iUserID", s.userId);
		assertEquals("1", unreadTodos(s));
		TODOFragment section = openTodoSection(s);
		// Opening the section marks the assigned to-do read, so the unread count falls from 1 to
		// 0.
		waitFor(() -> unreadTodos(s).equals("0"));
		drag(row(activeList(section).todoList, 0), 200, 150).findViewById(R.id.delete_appt).performClick();
		assertEquals("Only Primary Caregivers can delete todos.", waitForDialog());
		AddToDoEditDeleteActivity details = openRow(section, 0);
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.text_doname).equals("Sweep"));
		shadowOf(details).clickMenuItem(R.id.edit);
		assertEquals("Only Primary Caregivers can edit todos.", waitForDialog());
		shadowOf(details).clickMenuItem(R.id.delete);
		assertEquals("Only Primary Caregivers can delete todos.", waitForDialog());
		assertEquals(1, list(p, "noncompleted").getJSONArray("DATA").length());
	}

	/**
	 * An unverified account that adds from Home gets a verification prompt over the form. Its
	 * positive button resends the link, which is captured from printed output and followed. A
	 * fresh form then saves normally.
	 */
	@Test
	public void unverifiedAccountIsAskedToVerifyWhenAddingFromHome() throws Exception {
		Account a = newPrimary("Una");
		kid(a, "Ann");
		HomeActivity home = home(a);
		Dialog form = addFromHome(home);
		// A second dialog appears over the add form; its text is checked below.
		waitFor(() -> latestDialog() != form);
		assertEquals(home.getString(R.string.dialog_text), waitForDialog());
		// printedLink captures the link that the resend prints, and calling it verifies the
		// account, as verifiedPrimary does.
		call(printedLink(() -> {
			((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
			waitFor(() -> ("A verification link has been sent to " + a.email.toLowerCase() + ".").equals(ShadowToast.getTextOfLatestToast()));
			return null;
		}), null);

		form.findViewById(R.id.cancelButton).performClick();
		// The first form's fragment must be gone before reopening, so that the "dialog1" tag found
		// next belongs to the new form.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog1") == null);
		Dialog again = addFromHome(home);
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.edt_due_name).equals("Una"));
		// No prompt this time: the new form is still the topmost dialog.
		assertTrue(latestDialog() == again);
		setText(again.getWindow().getDecorView(), R.id.edt_todo_title, "Call school");
		again.findViewById(R.id.todoedt_due_date).performClick();
		setDateTime(LocalDateTime.now().plusDays(1));
		again.findViewById(R.id.saveButton).performClick();
		waitFor(() -> !again.isShowing());
		assertEquals("Call school", list(a, "noncompleted").getJSONArray("DATA").getJSONObject(0).getString("vTitle"));
	}

	/**
	 * Both lists load online first, so their replies exist for the offline pull. Each list must
	 * then still show its single row exactly once, neither emptied nor doubled.
	 */
	@Test
	@Config(shadows = HomeJobsTest.FrameworkHttpResponseCache.class)
	public void offlinePullShowsEachCachedListOnce() throws Exception {
		Account a = verifiedPrimary("Ora");
		String kid = kid(a, "Ann");
		todo(a, "Pack bag", LocalDateTime.now().plusDays(1), "0", kid);
		call("todo/mark_read", auth(a), "iTodoID", todo(a, "Pay fees", LocalDateTime.now().plusDays(2), "0", kid), "is_main", "y");
		Class.forName("com.android.okhttp.OkHttpClient"); // the framework cache's set-up, as in HomeJobsTest
		TODOFragment section = openTodoSection(a);
		// The completed list loads after the active one; waiting for its adapter means both
		// replies have arrived.
		waitFor(() -> completedList(section).todoList.getAdapter() != null);
		ConnectivityManager network = (ConnectivityManager) section.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network info, the app sees the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		pullToRefresh(activeList(section).swipeRefreshLayout);
		pullToRefresh(completedList(section).swipeRefreshLayout);
		waitFor(() -> !activeList(section).swipeRefreshLayout.isRefreshing() && !completedList(section).swipeRefreshLayout.isRefreshing());
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals(List.of("Pack bag"), titles(activeList(section).todoList));
		assertEquals(List.of("Pay fees"), titles(completedList(section).todoList));
	}

	/**
	 * Opens the due-date picker from the edit form, recreates the details screen, then picks a
	 * date and time. The recreated screen's form must show the picked value.
	 */
	@Test
	public void duePickerSurvivesTheScreenBeingRecreated() throws Exception {
		Account a = verifiedPrimary("Rex");
		todo(a, "Mow lawn", LocalDateTime.now().plusDays(1).withHour(10).withMinute(0), "0", kid(a, "Ann"));
		AddToDoEditDeleteActivity details = openRow(openTodoSection(a), 0);
		waitFor(() -> text(details.getWindow().getDecorView(), R.id.text_doname).equals("Mow lawn"));
		shadowOf(details).clickMenuItem(R.id.edit);
		waitForTodoDialog(details.getSupportFragmentManager(), "dialog").findViewById(R.id.todoedt_due_date).performClick();
		waitFor(() -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
		// openRow added the details screen last, so it is the last controller in started.
		ActivityController<?> screen = started.get(started.size() - 1);
		screen.recreate(); // e.g. the device turned

		LocalDateTime due = LocalDateTime.now().plusDays(3).withHour(16).withMinute(45);
		setDateTime(due);
		AddToDoEditDeleteActivity again = (AddToDoEditDeleteActivity) screen.get();
		// The form is looked up on the new activity instance, since recreation replaces the one
		// held in details.
		View form = waitForTodoDialog(again.getSupportFragmentManager(), "dialog").getWindow().getDecorView();
		// The form shows the picked value in the app's dateTimeFormate pattern.
		assertEquals(due.format(DateTimeFormatter.ofPattern(again.getString(R.string.dateTimeFormate))), text(form, R.id.todoedt_due_date));
	}

	/**
	 * Opens the details screen while offline, so its details never load. Edit then opens no form,
	 * while Delete still asks for confirmation.
	 */
	@Test
	public void editAndDeleteBeforeTheDetailsArrive() throws Exception {
		Account a = verifiedPrimary("Ned");
		todo(a, "Rake leaves", LocalDateTime.now().plusDays(1).withHour(10).withMinute(0), "1", kid(a, "Ann"));
		TODOFragment section = openTodoSection(a);
		ConnectivityManager network = (ConnectivityManager) section.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null); // opened offline: no details
		AddToDoEditDeleteActivity details = openRow(section, 0);
		// Restored after opening, so only the details load is missed and the menu taps run online.
		shadowOf(network).setActiveNetworkInfo(online);
		shadowOf(details).clickMenuItem(R.id.edit);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No fragment tagged "dialog" means the edit form was never shown.
		assertTrue(details.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		shadowOf(details).clickMenuItem(R.id.delete);
		assertEquals("Are you absolutely sure you want to delete this todo?", waitForDialog());
	}

	// ---------------------------------------------------------------- helpers

	/** A primary whose e-mail is verified through the link the stub server prints in place of the mail. */
	static Account verifiedPrimary(String name) throws Exception {
		// A one-element array lets the lambda hand out the account, since a local that a lambda
		// assigns cannot be a plain variable.
		Account[] a = new Account[1];
		// The link printed while the account is created is then called like any endpoint, which
		// verifies the address.
		call(printedLink(() -> a[0] = newPrimary(name)), null);
		return a[0];
	}

	/**
	 * Runs the action while System.out is redirected into a buffer, then returns the first
	 * verify_email path found in what was printed. The test fails when no such path was printed.
	 */
	static String printedLink(Callable<?> action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush writes each println through to the buffer at once.
		System.setOut(new PrintStream(printed, true));
		try {
			action.call();
		} finally {
			// Restored in finally even when the action throws; otherwise all later console output
			// would vanish into the buffer.
			System.setOut(out);
		}
		// \w+ takes letters, digits and underscores, so the token ends at the first other
		// character; only the path with its query is returned, without a host.
		Matcher link = Pattern.compile("admin/verify_email\\?token=\\w+").matcher(printed.toString());
		assertTrue(link.find());
		return link.group();
	}

	static String kid(Account a, String name) throws Exception {
		// Adds a child with a fixed colour and avatar and returns the id the server assigned.
		return call("child/add", auth(a), "vChildName", name, "vColor", "#EE1F59", "iAvatarID", "1")
				.getJSONObject("DATA").getString("iChildID");
	}

	/** Adds a to-do through the server; more: name/value pairs that replace the defaults. */
	static String todo(Account a, String title, LocalDateTime due, String repeat, String kid, String... more) throws Exception {
		// Defaults: the to-do is assigned to the account itself, with no alert, no notes and no
		// repeat end. The due time has its nanoseconds dropped so it fits SERVER.
		List<String> p = new ArrayList<>(List.of("vTitle", title, "dtTask", due.withNano(0).format(SERVER), "iUserID", a.userId,
				"vAlertBefore", "0", "vAlertRepeat", repeat, "vChildID", kid, "tNotes", "", "repeat_end", ""));
		// The extra pairs are appended after the defaults, so they come later in the request than
		// the pairs they replace.
		p.addAll(List.of(more));
		return call("todo/add", auth(a), p.toArray(new String[0])).getJSONObject("DATA").getString("iTodoID");
	}

	static JSONObject list(Account a, String type) throws Exception {
		// The list type travels in the query string; these tests use "noncompleted" and
		// "completed".
		return call("todo/list_v1?listType=" + type, auth(a));
	}

	static Account secondary(Account primary, String name) throws Exception {
		// The account is first created on its own, then invited by e-mail as Secondary. The
		// account that logIn returns is the one used from then on.
		Account s = newPrimary(name);
		call("caretaker/send_invitation", auth(primary), "vEmail", s.email, "eType", "Secondary");
		return logIn(s);
	}

	static String unreadTodos(Account a) {
		try {
			return call("user/getUnreadCount", auth(a)).getJSONObject("DATA").getString("unread_todo");
		} catch (Exception e) {
			// Checked failures are rethrown as AssertionError, so callers, including a waitFor
			// condition, need not declare them.
			throw new AssertionError(e);
		}
	}

	/** Home, logged in, its welcome dialog already seen. */
	HomeActivity home(Account a) {
		// The session is stored before the activity is built, so Home starts logged in.
		storeSession(a);
		android.content.Context app = RuntimeEnvironment.getApplication();
		new Preference(app).savePreferences(app.getString(R.string.pref_show_welcome_dialog), true);
		// setup takes the activity through create, start and resume before it is returned.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		started.add(c);
		return c.get();
	}

	static Dialog addFromHome(HomeActivity home) {
		// Each tap waits for its view to exist, since the second view appears only after the first
		// has been tapped.
		waitFor(() -> home.findViewById(3) != null);
		home.findViewById(3).performClick();
		waitFor(() -> home.findViewById(2) != null);
		home.findViewById(2).performClick();
		// Home's add form uses the tag "dialog1", unlike the "dialog" tag of the details screen.
		return waitForTodoDialog(home.getSupportFragmentManager(), "dialog1");
	}

	TODOFragment openTodoSection(Account a) {
		HomeActivity home = home(a);
		// tapped once Home's own first swap has run, as a user does
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		// The drawer fragment's view is itself the ListView, so its item 2 can be clicked
		// directly.
		ListView drawer = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		shadowOf(drawer).performItemClick(2);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TODOFragment);
		TODOFragment section = (TODOFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		// Returns only after the active list has its adapter, so callers can read rows at once.
		waitFor(() -> activeList(section).todoList.getAdapter() != null);
		return section;
	}

	/** Taps the row of the active list: the details screen it starts. */
	AddToDoEditDeleteActivity openRow(TODOFragment section, int index) {
		// A touch that starts and ends at x 10 has no movement, so it counts as a tap.
		drag(row(activeList(section).todoList, index), 10, 10);
		// Robolectric records the started intent instead of launching it, so the test builds the
		// details screen from that intent itself.
		Intent next = shadowOf(section.getActivity()).getNextStartedActivity();
		assertEquals(AddToDoEditDeleteActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<AddToDoEditDeleteActivity> c = Robolectric.buildActivity(AddToDoEditDeleteActivity.class, next).setup();
		started.add(c);
		return c.get();
	}

	static View row(ListView list, int index) {
		// getChildAt counts rows laid out on screen, so index is a position among the visible
		// rows.
		waitFor(() -> list.getChildCount() > index);
		return list.getChildAt(index);
	}

	/** A touch on the row from x to x2: a tap, or a swipe that uncovers the row's buttons. */
	static View drag(View row, int x, int x2) {
		View info = row.findViewById(R.id.layout_info);
		// Down at x, then move and up at x2, all at y 10 with zero timestamps.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			info.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x2, 10, 0));
		return row;
	}

	static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
		// setRefreshing(true) does not notify the listener, so the private mListener is read by
		// reflection and called directly, as a user's pull would do.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The spinner is switched on first, so later checks that it has stopped mean something.
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	static TodoUncompletedFragment activeList(TODOFragment section) {
		return (TodoUncompletedFragment) section.getChildFragmentManager().findFragmentById(R.id.fragment_activeTodo);
	}

	static TodoCompletedFragment completedList(TODOFragment section) {
		return (TodoCompletedFragment) section.getChildFragmentManager().findFragmentById(R.id.fragment_completedTodo);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Views are built from the adapter for each position, so off-screen rows count too;
		// without an adapter the list is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(text(list.getAdapter().getView(i, null, list), R.id.textview_globaltodo_head));
		return titles;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static Dialog waitForTodoDialog(FragmentManager fm, String tag) {
		// The fragment is added before its dialog is created, so both must exist before the dialog
		// is returned.
		waitFor(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
		return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
	}

	/**
	 * Taps the item at index in the latest MaterialDialog, then the given button. A null button
	 * suits lists that act on the item tap alone. The looper is idled afterwards so the choice
	 * takes effect.
	 */
	static void pick(int index, DialogAction button) {
		MaterialDialog dialog = (MaterialDialog) latestDialog();
		RecyclerView items = dialog.getRecyclerView();
		// The RecyclerView binds its items when it lays out, so the wait holds until the item at
		// index has a view holder.
		waitFor(() -> items.findViewHolderForAdapterPosition(index) != null);
		items.findViewHolderForAdapterPosition(index).itemView.performClick();
		if (button != null)
			dialog.getActionButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void setDateTime(LocalDateTime t) {
		waitFor(() -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		// DatePickerDialog counts months from 0, so 1 is subtracted: January is 0.
		date.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The time picker opens only after the date has been confirmed.
		waitFor(() -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing());
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		time.updateTime(t.getHour(), t.getMinute());
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
