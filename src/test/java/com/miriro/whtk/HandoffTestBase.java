package com.miriro.whtk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.AppointmentDetailBean;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.TodoDetailBean;
import com.miriro.whtk.customviews.HandOff_Dialog;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.fragment.HomeFragment;
import com.miriro.whtk.ui.AddToDoEditDeleteActivity;
import com.miriro.whtk.ui.AppointmentEditDeleteItemActivity;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.util.DataSource;
import com.miriro.whtk.util.Preference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Hand-off data (Ann, primary; Ben, a secondary who signed up; their kid Kim) and screens. */
public abstract class HandoffTestBase extends AppTestBase {

	static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	Account ann, ben;
	String kidId;
	final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	void family() throws Exception {
		ann = newPrimary("Ann");
		kidId = call("child/add", auth(ann), "vChildName", "Kim", "vColor", "#EE1F59", "iAvatarID", "1")
				.getJSONObject("DATA").getString("iChildID");
		ben = caregiver("Ben", true);
	}

	/** A secondary caregiver Ann adds, who signs up or not (yet). */
	Account caregiver(String name, boolean signUp) throws Exception {
		Account a = new Account();
		a.email = newEmail(name);
		a.password = "secret2";
		call("caretaker/add", auth(ann), "vUserName", name, "vEmail", a.email, "eType", "Secondary");
		if (!signUp)
			return a;
		a.key = call("key/index/format/json", new String[]{"X-API-KEY", "whtk-local-api-key"}).getString("key");
		call("admin/register", new String[]{"X-API-KEY", a.key}, "vUserName", name, "vPassword", a.password,
				"vEmail", a.email);
		return logIn(a);
	}

	static LocalDateTime inDays(int days, int hour) {
		return LocalDateTime.now().plusDays(days).withHour(hour).withMinute(0).withSecond(0).withNano(0);
	}

	/** Ann's appointment in five days, 10:00 to 12:00 at Main St, with Kim. */
	String appointment(String title, Account dropOff, Account pickUp) throws Exception {
		return call("appointment/add", auth(ann), "vTitle", title, "vLocation", "Main St", "dtStart",
				inDays(5, 10).format(SERVER), "dtEnd", inDays(5, 12).format(SERVER), "iUserID", dropOff.userId,
				"iUserID_2", pickUp.userId, "vAlertRepeat", "0", "vChildID", kidId).getJSONObject("DATA").getString("iAppointmentID");
	}

	/** Ann's to-do, due in five days at 18:00, with Kim. */
	String todo(String title, Account who) throws Exception {
		return call("todo/add", auth(ann), "vTitle", title, "dtTask", inDays(5, 18).format(SERVER), "iUserID", who.userId,
				"tNotes", "Milk and eggs", "vAlertRepeat", "0", "vChildID", kidId).getJSONObject("DATA").getString("iTodoID");
	}

	/** A hand-off made through the server (cat "": of a to-do), due tomorrow at 9:00 unless given. */
	String handOff(Account from, Account to, String itemId, String cat, LocalDateTime... due) throws Exception {
		String dtDue = (due.length > 0 ? due[0] : inDays(1, 9)).format(SERVER);
		return call(cat.isEmpty() ? "handoff/add_todo_ho" : "handoff/add_app_ho", auth(from), "iTodoID", itemId,
				"iAppointmentID", itemId, "ePersonCat", cat, "tReason", "Please take it", "vAlertBefore", "3",
				"iCaregiverID", to.userId, "dtDue", dtDue).getJSONObject("DATA").getString("handoff_id");
	}

	/** The hand-off (null: the first) as the account's list gives it; null when not listed. */
	static JSONObject listed(Account who, String handoffId) throws Exception {
		JSONObject days = call("handoff/list_v2?cat=read", auth(who)).optJSONObject("DATA");
		for (int d = 0; days != null && d < days.length(); d++) {
			JSONArray day = days.getJSONArray(days.names().getString(d));
			for (int i = 0; i < day.length(); i++)
				if (handoffId == null || day.getJSONObject(i).getString("handoff_id").equals(handoffId))
					return day.getJSONObject(i);
		}
		return null;
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		opened.add(c);
		return c.setup().get();
	}

	/** A hand-off's details screen, opened as its list row opens it, once filled. */
	<T extends Activity> T detail(Class<T> type, Account who, String handoffId, String itemType) {
		storeSession(who);
		HandOffDeatailBean bean = new HandOffDeatailBean();
		bean.handoff_id = handoffId;
		bean.type = itemType;
		bean.detail_view = type == HandOffIncomingDetailActivity.class ? "recepient" : "sender";
		DataSource.getInstance().setHandOffDeatailBean(bean);
		T screen = open(type, new Intent());
		waitFor(() -> !text(screen, R.id.caregiver_label).isEmpty());
		return screen;
	}

	HandOffIncomingDetailActivity incoming(Account who, String id, String type) {
		return detail(HandOffIncomingDetailActivity.class, who, id, type);
	}

	HandOffOutgoingDetailActivity outgoing(Account who, String id, String type) {
		return detail(HandOffOutgoingDetailActivity.class, who, id, type);
	}

	/** An appointment's (appt) or to-do's details screen, opened as its list row opens it, once filled. */
	FragmentActivity itemScreen(Account who, String id, boolean appt) {
		storeSession(who);
		AppointmentDetailBean a = new AppointmentDetailBean();
		TodoDetailBean t = new TodoDetailBean();
		a.iAppointmentID = t.iTodoID = id;
		a.is_main = t.is_main = "y";
		DataSource.getInstance().setmAppointmentDetailBean(a);
		DataSource.getInstance().setmTODODetailBean(t);
		Class<? extends FragmentActivity> type = appt ? AppointmentEditDeleteItemActivity.class : AddToDoEditDeleteActivity.class;
		FragmentActivity screen = open(type, new Intent());
		waitFor(() -> !text(screen, appt ? R.id.appoinment_title : R.id.text_doname).isEmpty());
		return screen;
	}

	/** Home as the account reaches it, its welcome seen. */
	HomeActivity openHome(Account who) {
		storeSession(who);
		for (int seen : new int[]{R.string.pref_show_welcome_dialog, R.string.pref_show_sec_dialog})
			new Preference(RuntimeEnvironment.getApplication()).savePreferences(RuntimeEnvironment.getApplication().getString(seen), true);
		HomeActivity home = open(HomeActivity.class, new Intent());
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
		return home;
	}

	/** The Hand-Offs screen as the account reaches it: Home, then the drawer's Hand-Offs entry. */
	HandsOffFragment openHandOffs(Account who) {
		HomeActivity home = openHome(who);
		((ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView())
				.performItemClick(null, 4, 4);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HandsOffFragment);
		HandsOffFragment list = (HandsOffFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		waitFor(() -> list.mHandoffListview.getAdapter() != null);
		return list;
	}

	/** The row showing the title, bound as a scrolled list binds it: onto a view another row used. */
	static View row(HandsOffFragment list, String title) {
		return row(list, title, null);
	}

	static View row(HandsOffFragment list, String title, View scrap) {
		ListView view = list.mHandoffListview;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (view.getAdapter().getItemViewType(i) != 0)
				continue;
			scrap = view.getAdapter().getView(i, scrap, view);
			if (title.equals(text(scrap, R.id.handoff_title_txt)))
				return scrap;
		}
		throw new AssertionError("no row " + title);
	}

	/** A touch on the view that moves from x to x (a tap) or further (a swipe). */
	static void touch(View view, int x, int toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	static MaterialDialog materialDialog() {
		waitFor(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing());
		return (MaterialDialog) latestDialog();
	}

	/** Picks the list item (-1: keeps the choice) and presses the dialog's positive button. */
	static void choose(MaterialDialog dialog, int index) {
		if (index >= 0)
			dialog.setSelectedIndex(index);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** The hand-off dialog the screen shows (tag "dialog"). */
	static Dialog handOffDialog(FragmentActivity screen) {
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HandOff_Dialog);
		return ((HandOff_Dialog) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/** Sets the dialog's respond-by date and time through its two pickers. */
	static void respondBy(Dialog handoff, LocalDateTime due) {
		handoff.findViewById(R.id.todoedt_due_date).performClick();
		pick(due);
	}

	/** Sets the date in the date picker on screen, then the time in the time picker it opens. */
	static void pick(LocalDateTime due) {
		waitFor(() -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
		DatePickerDialog date = (DatePickerDialog) latestDialog();
		date.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> latestDialog() instanceof TimePickerDialog && latestDialog().isShowing());
		TimePickerDialog time = (TimePickerDialog) latestDialog();
		time.updateTime(due.getHour(), due.getMinute());
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The text of the view with the id in a screen (Activity), dialog or row. */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static MenuItem menuItem(Activity screen, int id) {
		return ((Toolbar) screen.findViewById(R.id.app_bar)).getMenu().findItem(id);
	}
}
