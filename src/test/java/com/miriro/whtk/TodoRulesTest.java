package com.miriro.whtk;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miriro.whtk.adapter.TodoUncompletedAdapter;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customviews.AddToDo_Dialog;
import com.miriro.whtk.parser.ToDoDetailsParser;
import com.miriro.whtk.parser.TodoListParser;
import com.miriro.whtk.parser.TodoMarkCUParser;
import com.miriro.whtk.ui.WHTKBaseActivity;
import com.miriro.whtk.util.TimeUtil;
import com.miriro.whtk.util.WHTKUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.miriro.whtk.TodoJobsTest.setText;
import static com.miriro.whtk.TodoJobsTest.text;
import static org.robolectric.Shadows.shadowOf;

/** The rules the to-do jobs rest on: the add dialog's checks, the date texts, the parsers' failure branches. */
public class TodoRulesTest extends AppTestBase {

	/**
	 * Each save returns one toast, and the sequence of asserts shows which check wins when several
	 * fields are wrong at once.
	 */
	@Test
	public void addDialogChecksInOrder() throws Exception {
		Account a = TodoJobsTest.verifiedPrimary("Rob");
		TodoJobsTest.kid(a, "Ann");
		TodoJobsTest.kid(a, "Ben");
		storeSession(a);
		ActivityController<WHTKBaseActivity> screen = Robolectric.buildActivity(WHTKBaseActivity.class).setup();
		ConnectivityManager network = (ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		SimpleDateFormat shown = new SimpleDateFormat(screen.get().getString(R.string.dateTimeFormate));
		String due = shown.format(tomorrow(10));

		shadowOf(network).setActiveNetworkInfo(null); // offline neither kids nor caregivers are fetched
		View offline = open(screen.get());
		assertEquals("Please fill all fields.", save(offline, "", ""));
		// The child check comes before the date check: the due date is still empty here, yet the
		// child message wins.
		assertEquals("There is no child selected.", save(offline, "Nap", ""));
		shadowOf(network).setActiveNetworkInfo(online);
		// Cancelling removes the "dialog" fragment, and open waits for that before showing a new
		// form.
		offline.findViewById(R.id.cancelButton).performClick();

		View form = open(screen.get());
		ViewGroup kids = form.findViewById(R.id.linearChild);
		waitFor(() -> kids.getChildCount() == 2 && text(form, R.id.edt_due_name).equals("Rob"));
		assertEquals("There is no child selected.", save(form, "Nap", due));
		// Tapping the first child's shade selects that child, so the child check passes from here
		// on.
		kids.getChildAt(0).findViewById(R.id.imageview_profile_Shade).performClick();
		assertEquals("Please enter todo title.", save(form, "", due));
		assertEquals("Start date should not be blank.", save(form, "Nap", ""));
		String future = "The start date must be future from current date/time.";
		// The current moment fails the check, so the due time must lie strictly ahead.
		assertEquals(future, save(form, "Nap", shown.format(new Date())));
		// tomorrow(-30) is midnight tomorrow minus 30 hours, which is 18:00 yesterday.
		assertEquals(future, save(form, "Nap", shown.format(tomorrow(-30))));
		form.findViewById(R.id.repeat_linearLayout).performClick();
		Dialog repeat = ShadowDialog.getLatestDialog();
		// Choosing a repeat brings the end date into the checks.
		shadowOf((ListView) repeat.findViewById(R.id.repeatList)).performItemClick(1);
		repeat.findViewById(R.id.saveButton).performClick();
		// An end at 09:00 tomorrow falls before the 10:00 due time and is refused.
		setText(form, R.id.endRepeat_value, shown.format(tomorrow(9)));
		assertEquals("The repeat time must be after the Due time.", save(form, "Nap", due));
		setText(form, R.id.endRepeat_value, due);
		// An end equal to the due time is refused as well, so the end must be strictly later.
		assertEquals("The repeat time must be after the Due time.", save(form, "Nap", due));
		screen.pause().stop().destroy();
	}

	@Test
	public void dialogDateTextsAndServerStampsAgree() {
		Context c = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		Date at = new GregorianCalendar(2027, Calendar.JANUARY, 4, 21, 30).getTime();
		// The time text starts with a space, so both date patterns are followed by " 21:30"-style
		// text.
		String time = " " + new SimpleDateFormat(c.getString(R.string.timeFormate)).format(at);
		String due = new SimpleDateFormat(c.getString(R.string.dateFormate)).format(at) + time;
		String end = new SimpleDateFormat(c.getString(R.string.dateFormate_endRepeat)).format(at) + time;
		// The due text matches the drop-off/pickup pattern, so both dialogs share one text form.
		assertEquals(new SimpleDateFormat(c.getString(R.string.dateTimeFormate_droff_pickup)).format(at), due);
		assertEquals("2027-01-04 21:30:00", WHTKUtility.getAppointmentDateForServer(due));
		assertEquals("2027-01-04 21:30:00", WHTKUtility.getEndRepeatForServer(end));
		assertEquals(due, WHTKUtility.getAppointDateFormat("2027-01-04 21:30:00"));
		assertEquals(end, WHTKUtility.getEndRepeatTimeFormat("2027-01-04 21:30:00"));
		assertEquals(at.getTime(), WHTKUtility.setTextToCalendar(due, c).getTimeInMillis());
		// texts that are no date: "Never" sends no end date, and the pickers open on now
		assertEquals("", WHTKUtility.getEndRepeatForServer(c.getString(R.string.never_txt)));
		// A stamp without seconds does not parse, so nothing is sent.
		assertEquals("", WHTKUtility.getAppointmentDateForServer("2027-01-04 21:30"));
		assertEquals("", WHTKUtility.getEndRepeatTimeFormat("0000-00-00 00:00:00"));
		// now was taken before the call, so a calendar opened on the current moment is never
		// earlier than now.
		assertTrue(WHTKUtility.setTextToCalendar(c.getString(R.string.never_txt), c).getTimeInMillis() >= now);
		// Unparseable text yields the epoch, Date(0).
		assertEquals(new Date(0), WHTKUtility.getDateFormat("soon"));
		// weekly repeats: the due date's weekday name picks its row of weekItemArray, Sunday first
		String[] week = c.getResources().getStringArray(R.array.weekItemArray);
		for (int i = 0; i < week.length; i++)
			assertEquals(i, WHTKUtility.getSelectedWeekdayIndex(week[i]));
		assertEquals(1, WHTKUtility.getSelectedWeekdayIndex(new SimpleDateFormat("EEEE").format(at)));
		assertEquals(-1, WHTKUtility.getSelectedWeekdayIndex("Someday"));
		// a server stamp at noon is noon, not just after midnight
		assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 4, 12, 30).getTime(), new TimeUtil().convertDate("2027-01-04 12:30:00"));
	}

	/**
	 * Reusing a row view for a different to-do must reset its slide, its user name and its
	 * checkbox target.
	 */
	@Test
	public void aRecycledRowShowsItsOwnTodo() {
		ActivityController<WHTKBaseActivity> screen = Robolectric.buildActivity(WHTKBaseActivity.class).setup();
		ArrayList<TodoDetailBean> rows = new TodoListParser().getTodoResponse("{\"SUCCESS\":\"1\",\"DATA\":["
				+ row("1", "Sam") + "," + row("2", "") + "]}");
		List<String> marked = new ArrayList<>();
		// The callback records the id that each checkbox tap reports.
		TodoUncompletedAdapter adapter = new TodoUncompletedAdapter(null, screen.get(), rows, (tag, id, main) -> marked.add(id));
		View view = adapter.getView(0, null, null);
		view.findViewById(R.id.checkbox_global_todo).performClick();
		View info = view.findViewById(R.id.layout_info);
		// A move from x 400 to x 200 slides the row open, shown by a negative left margin.
		AppointmentJobsTest.touch(info, 400, 200); // slid open
		assertTrue(((ViewGroup.MarginLayoutParams) info.getLayoutParams()).leftMargin < 0);
		// Passing view as the convert view makes the adapter reuse it for row 1.
		adapter.getView(1, view, null); // the row scrolled away and came back for the other to-do
		assertEquals(0, ((ViewGroup.MarginLayoutParams) info.getLayoutParams()).leftMargin);
		assertEquals("", text(view, R.id.usernametxt));
		view.findViewById(R.id.checkbox_global_todo).performClick();
		// The second tap reports id 2, so the reused checkbox acts on its new to-do, not on the
		// old one.
		assertEquals(List.of("1", "2"), marked);
		screen.pause().stop().destroy();
	}

	@Test
	public void todoParsersFailureBranches() throws Exception {
		Account a = newPrimary("Pat");
		ArrayList<TodoDetailBean> none = new TodoListParser().getTodoResponse(TodoJobsTest.list(a, "noncompleted").toString());
		// With no to-dos, the parser returns a single bean that carries success 0 and the server's
		// message.
		assertEquals(1, none.size());
		assertEquals(0, none.get(0).success);
		assertEquals("No Data available.", none.get(0).message);
		// An empty reply, and a row that lacks most fields, both give an empty list rather than
		// partial beans.
		assertTrue(new TodoListParser().getTodoResponse("").isEmpty());
		assertTrue(new TodoListParser().getTodoResponse("{\"SUCCESS\":\"1\",\"DATA\":[{\"iTodoID\":\"5\"}]}").isEmpty());

		TodoDetailBean missing = new ToDoDetailsParser().getAppointmentDetail(
				call("todo/detail", auth(a), "iTodoID", "999999", "is_main", "y").toString());
		assertEquals(0, missing.success);
		assertEquals("To-do not found.", missing.message);
		assertEquals(0, new ToDoDetailsParser().getAppointmentDetail("").success);
		Account s = TodoJobsTest.secondary(a, "Sal"); // a to-do Pat adds for Sal: Pat is its creator
		String id = TodoJobsTest.todo(a, "Sweep", LocalDateTime.now().plusDays(1), "0", TodoJobsTest.kid(a, "Ann"), "iUserID", s.userId);
		assertEquals(a.userId, new ToDoDetailsParser().getAppointmentDetail(
				call("todo/detail", auth(a), "iTodoID", id, "is_main", "y").toString()).creator);

		// Marking an unknown id, or a blank reply, gives success 0.
		assertEquals(0, new TodoMarkCUParser().parseSignUpResponse(
				call("todo/mark_read", auth(a), "iTodoID", "999999", "is_main", "y").toString()).success);
		assertEquals(0, new TodoMarkCUParser().parseSignUpResponse("").success);
	}

	/** A row of todo/list_v1's reply. */
	private static String row(String id, String userName) {
		// The id also supplies the day in dtTask's "2030-01-0" prefix, so only ids 1 to 9 form a
		// valid date.
		return "{\"main_todo_id\":\"" + id + "\",\"is_main\":\"y\",\"iTodoID\":\"" + id + "\",\"iUserID\":\"7\",\"creator\":\"7\","
				+ "\"vTitle\":\"T" + id + "\",\"vAlertBefore\":\"0\",\"vAlertRepeat\":\"0\",\"dtTask\":\"2030-01-0" + id + " 10:00:00\","
				+ "\"tsModified\":\"2029-12-01 10:00:00\",\"tNotes\":\"\",\"vChildID\":\"\",\"vUserName\":\"" + userName + "\","
				+ "\"repeat_end\":\"\",\"eType\":\"Primary\",\"eRead\":\"n\",\"child_info\":[]}";
	}

	private static View open(FragmentActivity host) {
		// Waits for any earlier "dialog" fragment to be removed, so two forms never share the tag.
		waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		AddToDo_Dialog.newInstance().show(host.getSupportFragmentManager(), "dialog");
		return TodoJobsTest.waitForTodoDialog(host.getSupportFragmentManager(), "dialog").getWindow().getDecorView();
	}

	/** Fills title and due date, taps Save: the toast it shows. */
	private static String save(View form, String title, String due) {
		// Resetting makes a save that shows no toast return null instead of an earlier message.
		ShadowToast.reset();
		setText(form, R.id.edt_todo_title, title);
		setText(form, R.id.todoedt_due_date, due);
		form.findViewById(R.id.saveButton).performClick();
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().trim();
	}

	private static Date tomorrow(int hour) {
		// Midnight tomorrow plus hour; negative hours reach back across days, so -30 gives 18:00
		// yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.add(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}
}
