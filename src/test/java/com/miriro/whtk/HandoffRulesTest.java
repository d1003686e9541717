/*
 * Checks the rules the hand-off flows depend on. It covers what the dialog refuses to save and the
 * toast or alert it shows, and which parts of an appointment a caregiver is offered. It also
 * covers how the incoming and outgoing details screens word the time left and the reply, and which
 * actions a non-primary sender is refused. The last test feeds the hand-off parsers failure, empty
 * and sparse JSON directly, with no screen.
 */
package com.miriro.whtk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.HandOffDeatailBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.parser.HandoffAcceptDeclineParser;
import com.miriro.whtk.parser.HandoffCareGiverListPraser;
import com.miriro.whtk.parser.HandoffDetailParser;
import com.miriro.whtk.parser.HandoffListParser;
import com.miriro.whtk.ui.HandOffIncomingDetailActivity;
import com.miriro.whtk.ui.HandOffOutgoingDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static java.time.format.DateTimeFormatter.ofPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks, status and date rules the hand-off jobs rest on, and the hand-off parsers' failures. */
public class HandoffRulesTest extends HandoffTestBase {

	/**
	 * Alert expected when the dialog finds nobody the hand-off can go to.
	 */
	private static final String NO_OTHER = "You need to have another caregiver to hand off items";

	/** Save shows the toast and leaves the dialog open. */
	private static void save(Dialog dialog, String toast) {
		// Clearing toasts first makes the wait end on this save's toast rather than an earlier
		// one; the text is trimmed before comparing.
		ShadowToast.reset();
		dialog.findViewById(R.id.saveButton).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast().trim());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void dialogNeedsAnotherCaregiver() throws Exception {
		ann = newPrimary("Ann");
		kidId = "";
		// Even with Ben added this way, the dialog finds no receiver for Ann.
		caregiver("Ben", false);
		FragmentActivity screen = itemScreen(ann, todo("Groceries", ann), false);
		shadowOf(screen).clickMenuItem(R.id.shake_hand);
		Dialog dialog = handOffDialog(screen);
		// The alert opens by itself after the hand-off dialog, so the test waits for a newer
		// dialog.
		waitFor(() -> latestDialog() != dialog);
		assertEquals(NO_OTHER, waitForDialog());
		Dialog alert = latestDialog();
		alert.dismiss();
		// Tapping the receiver field raises the alert again, as a new dialog.
		dialog.findViewById(R.id.edt_totext_name).performClick();
		assertEquals(NO_OTHER, waitForDialog());
		assertTrue(latestDialog() != alert);
		// Save is refused twice with different toasts: first for the missing receiver, then, once
		// respond-by is blank, for empty fields.
		save(dialog, "There is no Caregiver selected.");
		((TextView) dialog.findViewById(R.id.todoedt_due_date)).setText("");
		save(dialog, "Please fill all fields.");
		// Neither refused save reached the server.
		assertNull(listed(ann, null));
	}

	@Test
	public void dialogChecksTheRespondByDate() throws Exception {
		family();
		String appt = appointment("Dentist", ann, ann);
		FragmentActivity screen = itemScreen(ann, appt, true);
		shadowOf(screen).clickMenuItem(R.id.shake_hand);
		choose(materialDialog(), 0);
		Dialog dialog = handOffDialog(screen);
		waitFor(() -> "Ben".equals(text(dialog, R.id.edt_totext_name)));
		// The respond-by time as first filled in is not in the future, so save is refused at once.
		save(dialog, "The start date must be future from current date/time.");
		((TextView) dialog.findViewById(R.id.todoedt_due_date)).setText("");
		// A blank field gets its own message, not the future-date one.
		save(dialog, "Start Date should not be blank.");

		// The picker runs from now to just before the drop-off.
		dialog.findViewById(R.id.todoedt_due_date).performClick();
		waitFor(() -> latestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// Just before means 1000 ms before the 10:00 drop-off at inDays(5, 10), taken as epoch
		// milliseconds in the default zone.
		assertEquals(inDays(5, 10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000,
				picker.getDatePicker().getMaxDate());
		assertTrue(picker.getDatePicker().getMinDate() <= System.currentTimeMillis());
		picker.dismiss();

		// The server takes one pending hand-off an item: its refusal is toasted.
		handOff(ann, ben, appt, "pick");
		// With a valid respond-by date, only the server's refusal remains.
		respondBy(dialog, inDays(1, 9));
		save(dialog, "This item already has a pending hand-off.");
	}

	@Test
	public void chooserOffersWhatTheCaregiverHolds() throws Exception {
		family();
		Account cal = caregiver("Cal", true);
		// Appointments take the drop-off and then the pick-up caregiver. Ben holds Swim's
		// drop-off, Piano's pick-up, both legs of Camp and neither leg of Chess, and null means no
		// chooser.
		String[][] cases = {{appointment("Swim", ben, ann), "[Drop-off]"}, {appointment("Piano", ann, ben), "[Pick-up]"},
				{appointment("Camp", ben, ben), "[Drop-off, Pick-up, Entire appointment]"}, {appointment("Chess", ann, cal), null}};
		for (String[] c : cases) {
			FragmentActivity screen = itemScreen(ben, c[0], true);
			Dialog before = latestDialog();
			shadowOf(screen).clickMenuItem(R.id.shake_hand);
			// With nothing to offer, the test only checks that no new dialog appeared.
			if (c[1] == null) {
				waitFor(() -> true);
				assertSame(before, latestDialog());
			} else {
				assertEquals(c[1], materialDialog().getItems().toString());
				latestDialog().dismiss();
			}
		}
	}

	@Test
	public void incomingShowsTheTimeLeftOrTheReply() throws Exception {
		family();
		LocalDateTime now = LocalDateTime.now();
		// 76 hours is over 3 days and shows "less than 4 days"; 330 minutes is 5.5 hours and shows
		// 6; 2445 seconds is 40.75 minutes and shows 41. D is due in 3 seconds, so it turns
		// overdue.
		String[][] cases = {
				{handOff(ann, ben, todo("A", ann), "", now.plusHours(76)), "Response due in less than 4 days."},
				{handOff(ann, ben, todo("B", ann), "", now.plusMinutes(330)), "Response due in less than 6 hours."},
				{handOff(ann, ben, todo("C", ann), "", now.plusSeconds(2445)), "Response due in less than 41 minutes."},
				{handOff(ann, ben, todo("D", ann), "", LocalDateTime.now().plusSeconds(3)), "RESPONSE IS OVERDUE."}};
		// D's due time as the server stored it, parsed with SERVER, bounds the wait, so every
		// screen opens after D is overdue.
		LocalDateTime overdue = LocalDateTime.parse(listed(ben, cases[3][0]).getString("dtDue"), SERVER);
		waitFor(() -> LocalDateTime.now().isAfter(overdue));
		for (String[] c : cases) {
			HandOffIncomingDetailActivity screen = incoming(ben, c[0], "todo");
			assertEquals(c[1], text(screen, R.id.sent_message_label));
			// Accept stays offered even when the response is overdue.
			assertTrue(menuItem(screen, R.id.accept_btn).isVisible());
		}
		call("handoff/acceptHandoff", auth(ben), "handoff_id", cases[0][0], "type", "todo");
		HandOffIncomingDetailActivity replied = incoming(ben, cases[0][0], "todo");
		assertTrue(text(replied, R.id.sentdate_label).matches("Sent on .*, accepted on "
				+ LocalDateTime.now().format(ofPattern("MMM d, yyyy")) + " at \\d+:\\d\\d"));
		// Once replied to, the time-left line is empty and both answers are hidden.
		assertEquals("", text(replied, R.id.sent_message_label));
		assertFalse(menuItem(replied, R.id.accept_btn).isVisible() || menuItem(replied, R.id.decline_btn).isVisible());
	}

	@Test
	public void outgoingFollowsTheReply() throws Exception {
		family();
		// Due in 89 minutes, which the outgoing screen writes as "in 1 hours": whole hours rounded
		// down.
		String sent = handOff(ann, ben, todo("A", ann), "", LocalDateTime.now().plusMinutes(89));
		String accepted = handOff(ann, ben, todo("B", ann), ""), declined = handOff(ann, ben, todo("C", ann), "");
		call("handoff/acceptHandoff", auth(ben), "handoff_id", accepted, "type", "todo");
		call("handoff/declineHandoff", auth(ben), "handoff_id", declined, "type", "todo");

		HandOffOutgoingDetailActivity screen = outgoing(ann, sent, "todo");
		assertEquals("...in 1 hours, if no response received.", text(screen, R.id.alertdetail));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alert_view).getVisibility());
		assertTrue(menuItem(screen, R.id.send_remainder).isVisible() && menuItem(screen, R.id.cancelButton).isVisible());

		screen = outgoing(ann, accepted, "todo");
		assertTrue(text(screen, R.id.sentdate_label).contains(", accepted on "));
		// After acceptance the alert line is hidden, and neither reminder nor cancel is offered.
		assertEquals(View.GONE, screen.findViewById(R.id.alert_view).getVisibility());
		assertFalse(menuItem(screen, R.id.send_remainder).isVisible() || menuItem(screen, R.id.cancelButton).isVisible());

		// A declined hand-off can still be cancelled, which takes it off the list.
		HandOffOutgoingDetailActivity last = outgoing(ann, declined, "todo");
		assertTrue(text(last, R.id.sentdate_label).contains(", declined on "));
		assertFalse(menuItem(last, R.id.send_remainder).isVisible());
		shadowOf(last).clickMenuItem(R.id.cancelButton);
		// Index -1 answers the cancel question with YES.
		choose(materialDialog(), -1);
		waitFor(last::isFinishing);
		assertNull(listed(ann, declined));
	}

	@Test
	public void onlyPrimaryCaregiversRemindOrCancel() throws Exception {
		family();
		// Here the sender is Ben, not Ann, so both outgoing actions are refused with an alert.
		String id = handOff(ben, ann, appointment("Swim", ben, ann), "drop");
		HandOffOutgoingDetailActivity screen = outgoing(ben, id, "appointment");
		shadowOf(screen).clickMenuItem(R.id.send_remainder);
		assertEquals("Only Primary Caregivers can send reminder.", waitForDialog());
		latestDialog().dismiss();
		shadowOf(screen).clickMenuItem(R.id.cancelButton);
		assertEquals("Only Primary Caregivers can cancel handoff.", waitForDialog());
		// The refused cancel left the hand-off pending on Ann's side.
		assertEquals("NOT REPLIED YET", listed(ann, id).getString("status"));
	}

	@Test
	public void parsersReadFailures() {
		// A failure reply in the shape these parsers read: SUCCESS "0" with a MESSAGE.
		String fail = "{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}";
		// The list parser yields an empty list for a failure, for empty input, and for a day whose
		// only entry is an empty object.
		assertTrue(new HandoffListParser().getHandoffList(fail).isEmpty());
		assertTrue(new HandoffListParser().getHandoffList("").isEmpty());
		assertTrue(new HandoffListParser().getHandoffList("{\"SUCCESS\":\"1\",\"DATA\":{\"2026-01-05\":[{}]}}").isEmpty());

		// The detail parser keeps a failure's code and message and reports 0 for text that is not
		// JSON. For a sparse success it leaves dtDue empty and childDetailList null.
		HandOffDeatailBean detail = new HandoffDetailParser().getHandoffList(fail);
		assertEquals("0 No Data available.", detail.success + " " + detail.message);
		assertEquals(0, new HandoffDetailParser().getHandoffList("<html>").success);
		detail = new HandoffDetailParser().getHandoffList("{\"SUCCESS\":\"1\",\"DATA\":{\"type\":\"todo\",\"status\":\"SENT\"}}");
		assertEquals("1 ", detail.success + " " + detail.dtDue);
		assertNull(detail.childDetailList);

		// On success the accept/decline parser takes message from DATA, not MESSAGE, and on empty
		// input message stays null.
		SignUpBean answer = new HandoffAcceptDeclineParser().parseChildResponse(fail);
		assertEquals("0 No Data available.", answer.success + " " + answer.message);
		assertEquals("Done.", new HandoffAcceptDeclineParser().parseChildResponse(
				"{\"SUCCESS\":\"1\",\"MESSAGE\":\"m\",\"DATA\":\"Done.\"}").message);
		assertNull(new HandoffAcceptDeclineParser().parseChildResponse("").message);

		// The caregiver parser turns a failure into one entry carrying its message, and empty
		// input into an empty list.
		assertEquals("No caregiver is there other than you.", new HandoffCareGiverListPraser()
				.parseCareTaker("{\"SUCCESS\":\"0\",\"MESSAGE\":\"No caregiver is there other than you.\"}").get(0).message);
		assertTrue(new HandoffCareGiverListPraser().parseCareTaker("").isEmpty());
	}
}
