/*
 * Checks the rules beneath the family screens, without the end-to-end flows. Covered are the
 * kid-name check, both directly and through the kids screen's add button, and the add form and a
 * row's edit form on the onboarding caregiver screen, whose refusals appear as toasts. Also
 * covered are the caregiver, child-list and add-child parsers on refusals, empty input and a
 * missing list. The one screen field is closed after each test.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.miriro.whtk.beans.CareGiverBean;
import com.miriro.whtk.beans.ChildrenBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.parser.AddChildParser;
import com.miriro.whtk.parser.CareTakerParser;
import com.miriro.whtk.parser.FetchChildParser;
import com.miriro.whtk.ui.CaregiverActivity;
import com.miriro.whtk.ui.ChildrenActivity;
import com.miriro.whtk.util.ChildValidation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the family jobs rest on: the kid's name, the caregiver forms' checks, the parsers' failure branches. */
public class FamilyRulesTest extends AppTestBase {

	/**
	 * Set by the tests that open a screen, so closeScreen can pause, stop and destroy it.
	 */
	private ActivityController<? extends Activity> screen;

	@After
	public void closeScreen() {
		if (screen != null)
			screen.pause().stop().destroy();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static ListView rows(Activity activity, int n) {
		ListView list = activity.findViewById(R.id.careTaker_list);
		// Waits on the adapter and the laid-out child count only, not on the adapter's item count.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == n);
		return list;
	}

	/** Fills the form, presses the button and gives the toast it shows. */
	private static String submit(View form, int button, String first, String last, String email, String phone, int[] ids) {
		// Values are matched to ids by position, so ids must not be longer than four.
		String[] values = {first, last, email, phone};
		for (int i = 0; i < ids.length; i++)
			type(form, ids[i], values[i]);
		// Resetting first makes the result null when the click shows no toast at all.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void kidNeedsAName() throws Exception {
		// validateName answers true for an empty name and false for "Mia", so true marks a name
		// that fails.
		assertTrue(ChildValidation.validateName(""));
		assertFalse(ChildValidation.validateName("Mia"));

		storeSession(newPrimary("Kim"));
		screen = Robolectric.buildActivity(ChildrenActivity.class).setup();
		screen.get().findViewById(R.id.button_child_add).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Please enter a child's name", shadowOf(alert).getMessage().toString());
		// The empty name stops the add at the alert: no picker or camera is started.
		assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
	}

	@Test
	public void addCaregiverFormChecks() throws Exception {
		Account me = newPrimary("Ann");
		storeSession(me);
		screen = Robolectric.buildActivity(CaregiverActivity.class).setup();
		Activity activity = screen.get();
		rows(activity, 1);
		View form = activity.findViewById(R.id.layout_primary_caretaker);
		int[] fields = {R.id.edt_careTaker_FirstName, R.id.edt_careTaker_LastName, R.id.edt_careTaker_Email,
				R.id.edt_careTaker_PhoneNumber};
		int add = R.id.ct_primary_button_add;
		String email = newEmail("cara");
		// The checks run in this order: any empty field, then the email, then the phone, then
		// whether the caregiver already exists.
		assertEquals("Please fill all the fields", submit(form, add, "", "", "", "", fields));
		assertEquals("Please fill all the fields", submit(form, add, "Cara", "", email, "5551112222", fields));
		assertEquals("Please enter a valid Email", submit(form, add, "Cara", "Lane", "cara@", "5551112222", fields));
		assertEquals("Please enter a valid phone number.", submit(form, add, "Cara", "Lane", email, "55511", fields));
		// The phone field formats while typing, so "55511" shows as 555-11.
		assertEquals("555-11", ((EditText) form.findViewById(R.id.edt_careTaker_PhoneNumber)).getText().toString());
		// Ann's own email is refused as an existing caregiver.
		assertEquals("This Caregiver already exists", submit(form, add, "Ann", "Test", me.email, "5551112222", fields));
		// None of the refused submissions reached the server.
		assertEquals(0, call("caretaker/list", auth(me)).getJSONObject("DATA").getJSONArray("secondary").length());
	}

	@Test
	public void editCaregiverRowChecks() throws Exception {
		Account me = newPrimary("Ann");
		call("caretaker/add", auth(me), "vUserName", "Bob", "vLastName", "Stone", "vPhone", "555-123-4567",
				"eType", "Secondary", "vEmail", newEmail("bob"));
		storeSession(me);
		screen = Robolectric.buildActivity(CaregiverActivity.class).setup();
		Activity activity = screen.get();
		ListView list = rows(activity, 2);
		list.getChildAt(1).findViewById(R.id.ct_primary_button_edit).performClick();
		waitFor(() -> list.getChildAt(1).findViewById(R.id.layout_primary_caretaker_top).getVisibility() == View.VISIBLE);
		View row = list.getChildAt(1);
		String email = ((EditText) row.findViewById(R.id.ct_primary_edit_Email)).getText().toString();
		int[] fields = {R.id.ct_primary_edit_name, R.id.ct_primary_edit_lastname, R.id.ct_primary_edit_Email,
				R.id.ct_primary_edit_phone};
		int save = R.id.ct_primary_button_add;
		// The edit form runs the same empty-field and phone checks as the add form.
		assertEquals("Please fill all the fields", submit(row, save, "", "Stone", email, "5551234567", fields));
		assertEquals("Please enter a valid phone number.", submit(row, save, "Bob", "Stone", email, "555123", fields));

		// nothing changed: no request (none shows its progress dialog), the row and the add form come back
		assertNull(submit(row, save, "Bob", "Stone", email, "5551234567", fields));
		// The row closes its edit layout and the list still has two rows.
		waitFor(() -> list.getChildCount() == 2
				&& list.getChildAt(1).findViewById(R.id.layout_primary_caretaker_top).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_primary_caretaker).getVisibility());
		assertNull(latestDialog());
	}

	@Test
	public void familyParsersFailureBranches() {
		Context app = RuntimeEnvironment.getApplication();
		CareTakerParser caregivers = new CareTakerParser();
		// A refusal gives one bean carrying success 0 and the server's message, not an empty list.
		ArrayList<CareGiverBean> refused = caregivers.parseCareTakerResponse("{\"SUCCESS\":\"0\",\"MESSAGE\":\"Invalid user.\"}", app);
		assertEquals(1, refused.size());
		assertEquals(0, refused.get(0).success);
		assertEquals("Invalid user.", refused.get(0).message);
		// Empty input gives an empty list, and a DATA object without "secondary" still yields the
		// one primary.
		assertTrue(caregivers.parseCareTakerResponse("", app).isEmpty());
		String noSecondary = "{\"SUCCESS\":\"1\",\"DATA\":{\"primary\":[{\"iUserID\":\"7\",\"vUserName\":\"Ann\","
				+ "\"vLastName\":\"Test\",\"vEmail\":\"a@b.co\",\"vPhone\":\"\",\"dtCreated\":\"\"}]}}";
		assertEquals(1, caregivers.parseCareTakerResponse(noSecondary, app).size());

		FetchChildParser kids = new FetchChildParser();
		// The slot parser answers null for empty input, but a refusal comes back as one bean whose
		// first child entry holds success 0 and the message.
		assertNull(kids.parseChildListwithslots(""));
		ArrayList<ChildrenBean> none = kids.parseChildListwithslots("{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}");
		assertEquals(0, none.get(0).getChildList().get(0).success);
		assertEquals("No Data available.", none.get(0).getChildList().get(0).message);
		// The slot-less parser answers an empty list for empty input and a message bean on
		// refusal.
		assertTrue(kids.parseChildListWithoutSlots("").isEmpty());
		assertEquals("No Data available.", kids.parseChildListWithoutSlots(
				"{\"SUCCESS\":\"0\",\"MESSAGE\":\"No Data available.\"}").get(0).message);

		AddChildParser saved = new AddChildParser();
		SignUpBean bean = saved.parseChildResponse("{\"SUCCESS\":\"0\",\"MESSAGE\":\"Child not found.\"}");
		assertEquals(0, bean.success);
		assertEquals("Child not found.", bean.message);
		// Empty input still gives a bean, with success 0 and no message.
		bean = saved.parseChildResponse("");
		assertEquals(0, bean.success);
		assertNull(bean.message);
	}
}
