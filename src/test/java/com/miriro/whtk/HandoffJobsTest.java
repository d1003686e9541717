/*
 * Runs the hand-off flows end to end under Robolectric, with every test starting from family(). A
 * sender opens the hand-off dialog from an item screen or a home row, fills it in and saves, and
 * the test then reads back what was stored through call(). Other tests create hand-offs directly
 * through call(). They then open the hand-off lists and detail screens of both sender and receiver
 * to check rows, icons, labels, menu items and the results of accept, decline, remind and cancel.
 * Hand-off ids returned by the base-class helpers tie the server state to the screens.
 */
package com.miriro.whtk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.HomePageListBean;
import com.miriro.whtk.fragment.HandsOffFragment;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;
import com.miriro.whtk.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static java.time.format.DateTimeFormatter.ofPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hand-offs between Ann (primary) and Ben (secondary) of one family. */
public class HandoffJobsTest extends HandoffTestBase {

	private static JSONObject details(Account who, String type) throws Exception {
		return call("handoff/getDetails", auth(who), "handoff_id", listed(who, null).getString("handoff_id"),
				"detail_view", "recepient", "type", type, "vZone", "UTC").getJSONObject("DATA");
	}

	/**
	 * Finds the row titled title and checks its icon by the drawable resource the image was
	 * created from. The row text is passed as the assertion message, so a failure shows it. An
	 * empty reply makes the startsWith check pass for any text, so for rows still waiting only the
	 * visibility checks below decide.
	 */
	private static void assertRow(HandsOffFragment list, String title, int icon, String reply) {
		View row = row(list, title);
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId());
		assertTrue(text(row, R.id.txt_Entire), text(row, R.id.txt_Entire).startsWith(reply));
		// A bound row shows either its reply or, while it waits for one, the swipe hint.
		assertEquals(reply.isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.txt_Entire).getVisibility());
		assertEquals(reply.isEmpty() ? View.VISIBLE : View.GONE, row.findViewById(R.id.txt_swipe_torespond).getVisibility());
	}

	/**
	 * Returns the receiver's unread hand-off count as a string such as "0" or "1". Any failure is
	 * rethrown as an AssertionError, so callers such as the waitFor condition below need not catch
	 * checked exceptions.
	 */
	private static String unreadHandOffs(Account who) {
		try {
			return call("user/getUnreadCount", auth(who)).getJSONObject("DATA").getString("unread_handoff");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Confirms the question the screen asks with YES. */
	private static void confirm(String question) {
		// The question is checked before answering, so an unexpected dialog fails here instead of
		// being confirmed; -1 matches DialogInterface.BUTTON_POSITIVE.
		assertEquals(question, waitForDialog());
		choose(materialDialog(), -1);
	}

	@Test
	public void handsOffThePickUpOfAnAppointment() throws Exception {
		family();
		FragmentActivity screen = itemScreen(ann, appointment("Dentist", ann, ann), true);
		shadowOf(screen).clickMenuItem(R.id.shake_hand);
		MaterialDialog chooser = materialDialog();
		// With Ann holding both legs of the appointment, all three parts are offered, and index 1
		// selects Pick-up.
		assertEquals("[Drop-off, Pick-up, Entire appointment]", chooser.getItems().toString());
		choose(chooser, 1);
		Dialog dialog = handOffDialog(screen);
		// The receiver field is filled after the dialog shows, so the test waits for it to read
		// Ben before checking the other labels.
		waitFor(() -> "Ben".equals(text(dialog, R.id.edt_totext_name)));
		assertEquals("Pick-up from Main St.", text(dialog, R.id.dropoff_pickuptxt));
		// For a pick-up the date label shows the pick-up time, 12:00 on the item's day, not the
		// 10:00 drop-off.
		assertEquals(inDays(5, 12).format(ofPattern("EEE, MMM dd, yyyy")) + " 12:00", text(dialog, R.id.label_datesettext));
		LocalDateTime due = inDays(1, 9).withMinute(30);
		respondBy(dialog, due);
		// The respond-by field uses a 12-hour clock with AM/PM, while the item labels use 24-hour
		// times.
		assertEquals(due.format(ofPattern("EEE, MMM dd, yyyy hh:mm a")), text(dialog, R.id.todoedt_due_date));
		dialog.findViewById(R.id.alert_linearLayout).performClick();
		// Alert index 3 comes back below as vAlertBefore "3".
		choose(materialDialog(), 3);
		((EditText) dialog.findViewById(R.id.notes_text)).setText("Can you take this one?");
		dialog.findViewById(R.id.saveButton).performClick();
		// Waiting for the dialog to close keeps the server read below from running before the
		// save.
		waitFor(() -> !dialog.isShowing());

		JSONObject sent = details(ben, "appointment");
		// The part arrives as "pick", the respond-by time in the SERVER format and the sender as
		// Ann. The fields are joined so that one assertion shows all of them.
		assertEquals("pick " + due.format(SERVER) + " 3 Ann", sent.getString("ePersonCat") + " " + sent.getString("dtDue")
				+ " " + sent.getString("vAlertBefore") + " " + sent.getString("vUserName"));
		assertEquals("Can you take this one?", sent.getString("tReason"));
	}

	@Test
	public void handsOffAnEntireAppointmentFromItsHomeRow() throws Exception {
		family();
		appointment("Dentist", ann, ann);
		HomeActivity home = openHome(ann);
		ListView list = home.findViewById(R.id.scroll_appt_todo);
		// A one-element array holds the found row because the lambda can only write through an
		// effectively final reference.
		View[] dropOff = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View main = list.getChildAt(i).findViewById(R.id.mainLayout);
				// Rows are told apart by the HomePageListBean tag on their main layout, and rows
				// without one are skipped. The drop-off leg has ePersonCat "drop", and if several
				// rows match, the last one wins.
				if (main != null && "drop".equals(((HomePageListBean) main.getTag()).ePersonCat))
					dropOff[0] = list.getChildAt(i);
			}
			return dropOff[0] != null;
		});
		touch(dropOff[0].findViewById(R.id.mainLayout), 300, 200);
		dropOff[0].findViewById(R.id.handsoff).performClick();
		// Index 2 picks Entire appointment, so the label names both legs: drop-off at 10:00 and
		// pick-up at 12:00.
		choose(materialDialog(), 2);
		Dialog dialog = handOffDialog(home);
		waitFor(() -> "Ben".equals(text(dialog, R.id.edt_totext_name)));
		assertEquals("10:00 Drop off and 12:00 Pick up From Main St on  " + inDays(5, 10).format(ofPattern("EEE, MMM dd, yyyy"))
				+ " 10:00.", text(dialog, R.id.label_datesettext));
		dialog.findViewById(R.id.todoedt_due_date).performClick();
		waitFor(() -> latestDialog() instanceof DatePickerDialog);
		// For a whole appointment the respond-by picker ends 1000 ms before the 12:00 pick-up at
		// inDays(5, 12), taken as epoch milliseconds in the default time zone.
		assertEquals(inDays(5, 12).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000,
				((DatePickerDialog) latestDialog()).getDatePicker().getMaxDate());
	}

	@Test
	public void handsOffATodoToTheChosenCaregiver() throws Exception {
		family();
		// Adding Cal gives Ann a second possible receiver, so the picker below lists two names.
		Account cal = caregiver("Cal", true);
		FragmentActivity screen = itemScreen(ann, todo("Groceries", ann), false);
		shadowOf(screen).clickMenuItem(R.id.shake_hand);
		Dialog dialog = handOffDialog(screen);
		waitFor(() -> "Ben".equals(text(dialog, R.id.edt_totext_name)));
		// A to-do has no legs, so no part chooser comes first and the hand-off dialog opens
		// directly with its own heading.
		assertEquals("New to-do for you", text(dialog, R.id.dropoff_pickuptxt));
		assertEquals("Due on " + inDays(5, 18).format(ofPattern("EEE, MMM dd, yyyy")) + " 18:00",
				text(dialog, R.id.label_datesettext));
		dialog.findViewById(R.id.edt_totext_name).performClick();
		MaterialDialog picker = materialDialog();
		assertEquals("[Ben, Cal]", picker.getItems().toString());
		// Index 1 selects Cal in place of the prefilled Ben.
		choose(picker, 1);
		assertEquals("Cal", text(dialog, R.id.edt_totext_name));
		respondBy(dialog, inDays(2, 8));
		dialog.findViewById(R.id.alert_linearLayout).performClick();
		choose(materialDialog(), 3);
		dialog.findViewById(R.id.secondAlert_linearLayout).performClick();
		// Two alerts, indexes 3 and 5, are stored together as "3,5".
		choose(materialDialog(), 5);
		dialog.findViewById(R.id.saveButton).performClick();
		waitFor(() -> !dialog.isShowing());

		JSONObject sent = details(cal, "todo");
		assertEquals("Groceries " + inDays(2, 8).format(SERVER) + " 3,5 Milk and eggs", sent.getString("vTitle") + " "
				+ sent.getString("dtDue") + " " + sent.getString("vAlertBefore") + " " + sent.getString("tReason"));
		// The hand-off went to Cal, so Ben's list holds none.
		assertNull(listed(ben, null));
	}

	@Test
	public void respondByPickSurvivesARotation() throws Exception {
		family();
		FragmentActivity screen = itemScreen(ann, todo("Groceries", ann), false);
		shadowOf(screen).clickMenuItem(R.id.shake_hand);
		handOffDialog(screen).findViewById(R.id.todoedt_due_date).performClick();
		waitFor(() -> latestDialog() instanceof DatePickerDialog && latestDialog().isShowing());
		// Recreating the last entry of opened imitates a rotation while the picker is showing, and
		// the date is picked only afterwards.
		FragmentActivity rotated = (FragmentActivity) opened.get(opened.size() - 1).recreate().get();
		pick(inDays(2, 8));
		// The picked date has to reach the dialog shown by the recreated activity, not the
		// destroyed one.
		assertEquals(inDays(2, 8).format(ofPattern("EEE, MMM dd, yyyy hh:mm a")), text(handOffDialog(rotated), R.id.todoedt_due_date));
	}

	@Test
	public void browsesHandOffsFromBothSides() throws Exception {
		family();
		// The three hand-offs cover a drop-off, a to-do with no part and a whole appointment.
		String dentist = handOff(ann, ben, appointment("Dentist", ann, ann), "drop");
		String groceries = handOff(ann, ben, todo("Groceries", ann), "");
		String soccer = handOff(ann, ben, appointment("Soccer", ann, ann), "entire");
		// Ben answers two of them through the server and leaves the drop-off unanswered.
		call("handoff/acceptHandoff", auth(ben), "handoff_id", groceries, "type", "todo");
		call("handoff/declineHandoff", auth(ben), "handoff_id", soccer, "type", "appointment");

		HandsOffFragment bens = openHandOffs(ben);
		// On Ben's side an accepted and a declined hand-off look alike: both show RESPONDED with
		// the received-accepted icon.
		assertRow(bens, "Groceries", R.drawable.handoff_received_accepted, "RESPONDED ");
		assertRow(bens, "Soccer", R.drawable.handoff_received_accepted, "RESPONDED ");
		assertRow(bens, "Dentist", R.drawable.handoff_received_noreply, "");
		View pending = row(bens, "Dentist");
		assertTrue(text(pending, R.id.txt_ecate).startsWith("Drop-off: "));
		touch(pending.findViewById(R.id.layout_info), 200, 200);
		assertEquals(HandOffIncomingDetailActivity.class.getName(),
				shadowOf(bens.getActivity()).getNextStartedActivity().getComponent().getClassName());
		// Ben's unread count is polled until it reaches "0", because it may not drop at once.
		waitFor(() -> unreadHandOffs(ben).equals("0"));

		HandsOffFragment anns = openHandOffs(ann);
		// On Ann's side each state has its own icon and wording: SENT while unanswered, REPLY
		// RECEIVED once accepted, DECLINED once declined.
		assertRow(anns, "Dentist", R.drawable.handoff_sent_noreply, "SENT ");
		assertRow(anns, "Groceries", R.drawable.handoff_sent_accepted, "REPLY RECEIVED ");
		assertRow(anns, "Soccer", R.drawable.handoff_send_declined, "DECLINED ");
		assertTrue(text(row(anns, "Soccer"), R.id.txt_ecate).startsWith("Drop-off and Pick-up: "));
		touch(row(anns, "Soccer").findViewById(R.id.layout_info), 200, 200);
		assertEquals(HandOffOutgoingDetailActivity.class.getName(),
				shadowOf(anns.getActivity()).getNextStartedActivity().getComponent().getClassName());

		// Ben accepts elsewhere; Ann pulls the list down and sees his reply.
		call("handoff/acceptHandoff", auth(ben), "handoff_id", dentist, "type", "appointment");
		// The refresh listener is a private SwipeRefreshLayout field, read by reflection and
		// invoked to do what a pull-down does. The lookup depends on that internal field name.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(anns.mSwipeRefreshLayout)).onRefresh();
		// The row changes only once the reloaded list is bound, hence the wait.
		waitFor(() -> text(row(anns, "Dentist"), R.id.txt_Entire).startsWith("REPLY RECEIVED "));
	}

	@Test
	public void viewsAnIncomingHandOff() throws Exception {
		family();
		// 29 hours lies between one and two days, and the incoming screen rounds up to "less than
		// 2 days".
		handOff(ann, ben, appointment("Dentist", ann, ann), "drop", LocalDateTime.now().plusHours(29));
		HandsOffFragment bens = openHandOffs(ben);
		touch(row(bens, "Dentist").findViewById(R.id.layout_info), 200, 200);
		HandOffIncomingDetailActivity screen = open(HandOffIncomingDetailActivity.class,
				shadowOf(bens.getActivity()).getNextStartedActivity());
		// The details load after the screen opens; a filled sender label shows they have arrived.
		waitFor(() -> !text(screen, R.id.caregiver_label).isEmpty());
		assertEquals("Sent by Ann", text(screen, R.id.sentto_label) + " " + text(screen, R.id.caregiver_label));
		// Only the clock's shape is matched, since the exact minute depends on when the hand-off
		// was made.
		assertTrue(text(screen, R.id.sentdate_label).matches("Sent on " + LocalDateTime.now().format(ofPattern("MMM d, yyyy"))
				+ " at \\d+:\\d\\d, awaiting a response from you\\."));
		assertEquals("Response due in less than 2 days.", text(screen, R.id.sent_message_label));
		assertEquals("Please take it", text(screen, R.id.messagebody));
		// Title, part with place, and date are joined so that one assertion covers all three, with
		// the drop-off at 10:00 on the item's day.
		assertEquals("Dentist: Drop-off at Main St, " + inDays(5, 10).format(ofPattern("MMM d, yyyy 'at' H:mm")),
				text(screen, R.id.item_title) + ": " + text(screen, R.id.location_title) + ", " + text(screen, R.id.item_date));
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.mChildlist_h)).getChildCount());
		assertTrue(menuItem(screen, R.id.accept_btn).isVisible() && menuItem(screen, R.id.decline_btn).isVisible());
	}

	@Test
	public void acceptsOrDeclinesOnTheDetailsScreen() throws Exception {
		family();
		String appt = appointment("Dentist", ann, ann), todo = todo("Groceries", ann);
		String pick = handOff(ann, ben, appt, "pick"), groceries = handOff(ann, ben, todo, "");
		HandOffIncomingDetailActivity screen = incoming(ben, pick, "appointment");
		shadowOf(screen).clickMenuItem(R.id.accept_btn);
		confirm("Accept this hand-off?");
		waitFor(screen::isFinishing);
		assertEquals("Hand-off accepted.", ShadowToast.getTextOfLatestToast());
		JSONObject item = call("appointment/detail", auth(ann), "iAppointmentID", appt).getJSONObject("DATA");
		// Accepting the pick-up sets iUserID_2 to Ben and leaves iUserID with Ann.
		assertEquals(ann.userId + " " + ben.userId, item.getString("iUserID") + " " + item.getString("iUserID_2"));
		assertEquals("RESPONDED", listed(ann, pick).getString("status"));

		HandOffIncomingDetailActivity other = incoming(ben, groceries, "todo");
		shadowOf(other).clickMenuItem(R.id.decline_btn);
		confirm("Decline this hand-off?");
		waitFor(other::isFinishing);
		assertEquals("Hand-off declined.", ShadowToast.getTextOfLatestToast());
		// The declined to-do stays with Ann, and her list reports DECLINED.
		assertEquals(ann.userId, call("todo/detail", auth(ann), "iTodoID", todo).getJSONObject("DATA").getString("iUserID"));
		assertEquals("DECLINED", listed(ann, groceries).getString("status"));
	}

	@Test
	public void acceptsOrDeclinesFromTheListRows() throws Exception {
		family();
		String appt = appointment("Dentist", ann, ann), todo = todo("Groceries", ann);
		String drop = handOff(ann, ben, appt, "drop"), groceries = handOff(ann, ben, todo, "");
		HandsOffFragment bens = openHandOffs(ben);
		View row = row(bens, "Groceries");
		// This touch slides the row open, leaving a negative left margin on its info area.
		touch(row.findViewById(R.id.layout_info), 200, 100);
		assertTrue(((RelativeLayout.LayoutParams) row.findViewById(R.id.layout_info).getLayoutParams()).leftMargin < 0);
		// handsoff_handsoff accepts and delete_hands_off declines, each behind the same question
		// as the details screen.
		row.findViewById(R.id.handsoff_handsoff).performClick();
		confirm("Accept this hand-off?");
		waitFor(() -> "Hand-off accepted.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> text(row(bens, "Groceries"), R.id.txt_Entire).startsWith("RESPONDED "));
		View open = row(bens, "Dentist");
		touch(open.findViewById(R.id.layout_info), 200, 100);
		// the opened view, reused for another hand-off as a scroll does, shows it closed
		assertEquals(0, ((RelativeLayout.LayoutParams) row(bens, "Groceries", open).findViewById(R.id.layout_info).getLayoutParams()).leftMargin);

		row(bens, "Dentist").findViewById(R.id.delete_hands_off).performClick();
		confirm("Decline this hand-off?");
		waitFor(() -> "Hand-off declined.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> text(row(bens, "Dentist"), R.id.txt_Entire).startsWith("RESPONDED "));

		// The accepted to-do now belongs to Ben, while the declined drop-off left the appointment
		// with Ann.
		assertEquals(ben.userId, call("todo/detail", auth(ann), "iTodoID", todo).getJSONObject("DATA").getString("iUserID"));
		assertEquals(ann.userId, call("appointment/detail", auth(ann), "iAppointmentID", appt)
				.getJSONObject("DATA").getString("iUserID"));
		assertEquals("RESPONDED DECLINED", listed(ann, groceries).getString("status") + " " + listed(ann, drop).getString("status"));
	}

	@Test
	public void viewsAnOutgoingHandOff() throws Exception {
		family();
		// Due 29 hours from now, which the outgoing screen writes as "in 1 days". It counts whole
		// days rounded down, unlike the incoming screen.
		LocalDateTime due = LocalDateTime.now().plusHours(29);
		handOff(ann, ben, appointment("Soccer", ann, ann), "entire", due);
		HandsOffFragment anns = openHandOffs(ann);
		touch(row(anns, "Soccer").findViewById(R.id.layout_info), 200, 200);
		HandOffOutgoingDetailActivity screen = open(HandOffOutgoingDetailActivity.class,
				shadowOf(anns.getActivity()).getNextStartedActivity());
		waitFor(() -> !text(screen, R.id.caregiver_label).isEmpty());
		assertEquals("Sent to Ben", text(screen, R.id.sentto_label) + " " + text(screen, R.id.caregiver_label));
		assertTrue(text(screen, R.id.sentdate_label).contains(", no response yet. "));
		assertEquals(due.format(ofPattern("EEEE, MMM d 'at' H:mm")), text(screen, R.id.duedate));
		assertEquals("...in 1 days, if no response received.", text(screen, R.id.alertdetail));
		assertEquals("10:00 Drop off and 12:00 Pick up From Main St on  " + inDays(5, 10).format(ofPattern("MMM d, yyyy"))
				+ " at 10:00.", text(screen, R.id.location_title));
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.mChildlist_h)).getChildCount());
		assertTrue(menuItem(screen, R.id.send_remainder).isVisible() && menuItem(screen, R.id.cancelButton).isVisible());
	}

	@Test
	public void sendsAReminder() throws Exception {
		family();
		String id = handOff(ann, ben, todo("Groceries", ann), "");
		// Ben's count is zeroed first, so the "1" checked below comes from the reminder.
		call("user/resetBadge", auth(ben), "type", "handoff");
		shadowOf(outgoing(ann, id, "todo")).clickMenuItem(R.id.send_remainder);
		waitFor(() -> "Reminder sent to Ben.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", unreadHandOffs(ben));
	}

	@Test
	public void cancelsAHandOff() throws Exception {
		family();
		String appt = appointment("Dentist", ann, ann);
		String id = handOff(ann, ben, appt, "drop");
		HandOffOutgoingDetailActivity screen = outgoing(ann, id, "appointment");
		shadowOf(screen).clickMenuItem(R.id.cancelButton);
		confirm("Cancel this hand-off?");
		waitFor(screen::isFinishing);
		assertEquals("Hand-off cancelled.", ShadowToast.getTextOfLatestToast());
		// The cancelled hand-off leaves Ben's list, and the appointment is no longer marked handed
		// off.
		assertNull(listed(ben, id));
		assertEquals("n", call("appointment/detail", auth(ann), "iAppointmentID", appt).getJSONObject("DATA")
				.getString("isHandedOff"));
	}
}
