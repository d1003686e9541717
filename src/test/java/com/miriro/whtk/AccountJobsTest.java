/*
 * Drives the account flows (sign-up, log-in, launch log-in, forgotten and changed password,
 * settings, log-out, access change and e-mail verification) by building real screens under
 * Robolectric, filling and clicking their views, then checking the intents they start, the
 * preferences they store and what the server answers afterwards. Every screen goes through open,
 * which records its controller so destroyScreens can tear it down after the test. Screens are
 * chained the way the app chains them: the intent one screen started is taken with nextStarted and
 * handed to open, so its extras reach the next screen. Session state is read back with pref, and
 * server state with call and auth.
 */
package com.miriro.whtk;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.beans.CareGiverBean;
import com.miriro.whtk.fragment.CareTakerFragment;
import com.miriro.whtk.fragment.ManageFamilyFragment;
import com.miriro.whtk.notification.LocalNotificationManagement;
import com.miriro.whtk.ui.ActivityDialog;
import com.miriro.whtk.ui.CaregiverActivity;
import com.miriro.whtk.ui.ChangePasswordActivity;
import com.miriro.whtk.ui.ChildrenActivity;
import com.miriro.whtk.ui.FaqsActivity;
import com.miriro.whtk.ui.HomeActivity;
import com.miriro.whtk.ui.LoginActivity;
import com.miriro.whtk.ui.PrivacyPolicyActivity;
import com.miriro.whtk.ui.SettingActivity;
import com.miriro.whtk.ui.SignupActivity;
import com.miriro.whtk.ui.SplashActivity;
import com.miriro.whtk.ui.TermsofUseActivity;
import com.miriro.whtk.util.DatabaseHandler;
import com.miriro.whtk.util.Preference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each through its own screen against the stub server. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Controllers of the screens this test opened; JUnit makes a new test object for each test, so
	 * the list starts empty every time.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	/** A new task in place of the old one: no screen of the session stays. */
	private static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

	/**
	 * Runs after each test, also a failed one, and takes every screen through pause, stop and
	 * destroy in that order so its clean-up runs as it would on a device.
	 */
	@After
	public void destroyScreens() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
	}

	/**
	 * The controller is recorded before setup, which runs create, start and resume, so
	 * destroyScreens reaches it too; the built screen is returned ready for clicks.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	/** Waits until the screen starts another one and hands back that intent. */
	private static Intent nextStarted(Activity a) {
		// peek only looks, while getNextStartedActivity also takes the intent off the queue, so a
		// later call on the same screen waits for the following start instead of returning this
		// one again.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String name(Intent i) {
		// Used for explicit intents only; the contact row's chooser is checked through its
		// EXTRA_INTENT instead.
		return i.getComponent().getClassName();
	}

	/**
	 * The app stores its values under the text of a string resource, so the key id is turned into
	 * that text before the lookup.
	 */
	private static String pref(int key) {
		Context app = RuntimeEnvironment.getApplication();
		return new Preference(app).getStringValue(app.getString(key));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the button on whichever dialog was shown last, so it must come after the wait for the
	 * dialog it is meant to answer.
	 */
	private static void press(DialogAction which) {
		((MaterialDialog) latestDialog()).getActionButton(which).performClick();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Fills the five sign-up rows (tags "0".."4") and presses NEXT. */
	private SignupActivity signUp(String email, String phone) {
		SignupActivity signup = open(SignupActivity.class, null);
		// Same order as the rows' tags: first name, last name, e-mail, password, phone.
		String[] values = {"Ann", "Lee", email, "secret1", phone};
		for (int i = 0; i < 5; i++)
			((EditText) signup.findViewById(R.id.signup_layout).findViewWithTag("" + i)).setText(values[i]);
		// Checks that filling all five rows enables NEXT before it is pressed.
		assertTrue(signup.findViewById(R.id.txt_Next).isEnabled());
		signup.findViewById(R.id.txt_Next).performClick();
		return signup;
	}

	@Test
	public void signUpLeadsThroughCaregiversAndKidsToHome() throws Exception {
		String email = newEmail("ann");
		SignupActivity signup = signUp(email, "5551234567");
		EditText phone = signup.findViewById(R.id.signup_layout).findViewWithTag("4");
		// The ten digits typed are shown grouped 3-3-4, and the server keeps the same grouped
		// text, as checked below.
		assertEquals("555-123-4567", phone.getText().toString());
		EditText password = signup.findViewById(R.id.signup_layout).findViewWithTag("3");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Sign-up ends by starting the caregiver screen with the address as "email" and by storing
		// the new session as a Primary user.
		Intent caregivers = nextStarted(signup);
		assertEquals(CaregiverActivity.class.getName(), name(caregivers));
		assertEquals(email, caregivers.getStringExtra("email"));
		assertEquals(email, pref(R.string.pref_email));
		assertEquals("Primary", pref(R.string.pref_userType));
		// Built from what the app stored, so auth(me) proves the key and token it received are
		// accepted.
		Account me = new Account();
		me.key = pref(R.string.pref_X_API_KEY);
		me.token = pref(R.string.pref_accessToken);
		me.userId = pref(R.string.pref_userId);
		assertEquals("555-123-4567", call("admin/userData", auth(me)).getJSONObject("DATA").getString("vPhone"));

		CaregiverActivity caregiverScreen = open(CaregiverActivity.class, caregivers);
		assertTrue(caregiverScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CareTakerFragment);
		ListView caregiverList = caregiverScreen.findViewById(R.id.careTaker_list);
		// The list fills asynchronously; its one row is the new user himself.
		waitFor(() -> caregiverList.getAdapter() != null && caregiverList.getAdapter().getCount() == 1);
		assertEquals(email, ((CareGiverBean) caregiverList.getAdapter().getItem(0)).vEmail);
		caregiverScreen.findViewById(R.id.txt_Next).performClick();
		Intent kids = nextStarted(caregiverScreen);
		assertEquals(ChildrenActivity.class.getName(), name(kids));
		ChildrenActivity kidsScreen = open(ChildrenActivity.class, kids);
		kidsScreen.findViewById(R.id.txt_Next).performClick();
		assertEquals(HomeActivity.class.getName(), name(nextStarted(kidsScreen)));
	}

	@Test
	public void signUpWithARegisteredEmailOffersLogIn() throws Exception {
		// Registered beforehand, so sign-up meets an address that is taken.
		Account taken = newPrimary("taken");
		// a number pasted already formatted
		SignupActivity signup = signUp(taken.email, "555-123-4567");
		assertEquals(string(R.string.sameIdLoginMessage), waitForDialog());
		press(DialogAction.POSITIVE);
		Intent login = nextStarted(signup);
		assertEquals(LoginActivity.class.getName(), name(login));
		// The log-in screen gets the address under "Email", with a capital E, unlike the "email"
		// extra of the caregiver screen.
		assertEquals(taken.email, login.getStringExtra("Email"));
	}

	@Test
	public void termsAndPrivacyOpenTheirPagesInAWebView() {
		SignupActivity signup = open(SignupActivity.class, null);
		signup.findViewById(R.id.termsofuse).performClick();
		Intent terms = nextStarted(signup);
		assertEquals(TermsofUseActivity.class.getName(), name(terms));
		assertEquals("http://www.appsite.example/content/terms",
				shadowOf((WebView) open(TermsofUseActivity.class, terms).findViewById(R.id.web_view1)).getLastLoadedUrl());
		signup.findViewById(R.id.privacypolicytext).performClick();
		Intent privacy = nextStarted(signup);
		assertEquals(PrivacyPolicyActivity.class.getName(), name(privacy));
		assertEquals("http://www.appsite.example/content/privacypolicy",
				shadowOf((WebView) open(PrivacyPolicyActivity.class, privacy).findViewById(R.id.web_view1)).getLastLoadedUrl());
	}

	@Test
	public void logInFetchesAKeyAndOpensHome() throws Exception {
		Account me = newPrimary("log");
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.enteremail, me.email);
		type(login, R.id.enterpassword, me.password);
		login.findViewById(R.id.submit).performClick();
		Intent home = nextStarted(login);
		assertEquals(HomeActivity.class.getName(), name(home));
		// Other flags may be set as well; only that both NEW_TASK and CLEAR_TASK are present is
		// checked.
		assertEquals(CLEARED, home.getFlags() & CLEARED);
		assertFalse(pref(R.string.pref_X_API_KEY).isEmpty());
		assertEquals(me.userId, pref(R.string.pref_userId));
		me.key = pref(R.string.pref_X_API_KEY);
		me.token = pref(R.string.pref_accessToken);
		// The key and token the app stored are accepted by the server, which answers SUCCESS "1".
		assertEquals("1", call("admin/userData", auth(me)).getString("SUCCESS"));
	}

	@Test
	public void logInWithAWrongPasswordShowsTheServersMessage() throws Exception {
		Account me = newPrimary("wrong");
		// The "Email" extra fills the address row, so only the password is typed.
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("Email", me.email));
		type(login, R.id.enterpassword, "not-it");
		login.findViewById(R.id.submit).performClick();
		assertEquals("Invalid email or password.", waitForDialog());
		// A refused log-in leaves no access token behind.
		assertTrue(pref(R.string.pref_accessToken).isEmpty());
	}

	@Test
	public void launchLogsInWithTheStoredAccountOrShowsTheFirstScreen() throws Exception {
		Account me = newPrimary("auto");
		storeSession(me);
		SplashActivity splash = open(SplashActivity.class, null);
		assertEquals(HomeActivity.class.getName(), name(nextStarted(splash)));
		// The splash screen logged in again with the stored account, so a new token replaced the
		// stored one.
		assertFalse(me.token.equals(pref(R.string.pref_accessToken)));

		// Changed only in the stored copy, so the stored credentials no longer match the server:
		// the splash screen shows its message, keeps its image pager and starts nothing.
		me.password = "changed-elsewhere";
		storeSession(me);
		SplashActivity refused = open(SplashActivity.class, null);
		assertEquals("Please try after some time", waitForDialog());
		assertNotNull(refused.findViewById(R.id.viewPagerImage));
		assertTrue(shadowOf(refused).peekNextStartedActivity() == null);
	}

	@Test
	public void forgotPasswordChecksTheAddressAndAsksTheServer() throws Exception {
		Account me = newPrimary("forgot");
		LoginActivity login = open(LoginActivity.class, null);
		// Paired by index with the answers: a malformed address is refused, a registered one gets
		// the success text, an unknown one the server's message.
		String[] addresses = {"not-an-address", me.email, newEmail("nobody")};
		String[] answers = {"Please insert valid email address", string(R.string.forgotPassSuccess), "Email does not exist"};
		for (int i = 0; i < 3; i++) {
			// The form is opened anew on each pass.
			login.findViewById(R.id.passwordlink).performClick();
			MaterialDialog form = (MaterialDialog) latestDialog();
			((EditText) form.getCustomView().findViewById(R.id.emailId)).setText(addresses[i]);
			press(DialogAction.POSITIVE);
			assertEquals(answers[i], waitForDialog());
		}
	}

	@Test
	public void settingsOpensFromHomeAndItsRowsWork() throws Exception {
		storeSession(newPrimary("set"));
		HomeActivity home = open(HomeActivity.class, null);
		home.findViewById(R.id.menu).performClick();
		Intent settings = nextStarted(home);
		assertEquals(SettingActivity.class.getName(), name(settings));

		SettingActivity screen = open(SettingActivity.class, settings);
		screen.findViewById(R.id.faqs).performClick();
		Intent faqs = nextStarted(screen);
		assertEquals(FaqsActivity.class.getName(), name(faqs));
		assertEquals("http://www.app-vendor.example/content/faq",
				shadowOf((WebView) open(FaqsActivity.class, faqs).findViewById(R.id.web_view1)).getLastLoadedUrl());
		screen.findViewById(R.id.contactus).performClick();
		// The contact row starts a chooser; the mail intent it wraps is its EXTRA_INTENT.
		Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("info@app-vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		screen.findViewById(R.id.managefamily).performClick();
		// The intent's component names ManageFamilyFragment.
		assertEquals(ManageFamilyFragment.class.getName(), name(nextStarted(screen)));
		screen.findViewById(R.id.changepassword).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), name(nextStarted(screen)));
	}

	@Test
	public void changePasswordChecksTheCurrentOneAndChangesItOnTheServer() throws Exception {
		Account me = newPrimary("pass");
		storeSession(me);
		ChangePasswordActivity screen = open(ChangePasswordActivity.class, null);
		type(screen, R.id.currentpassword, "not-mine");
		type(screen, R.id.newpassword, "better-secret");
		screen.findViewById(R.id.savepassword).performClick();
		// A wrong current password is refused and the screen stays open, so the same form is
		// filled again below.
		assertEquals("Your current password was wrong", waitForDialog());

		type(screen, R.id.currentpassword, me.password);
		screen.findViewById(R.id.savepassword).performClick();
		assertEquals(SettingActivity.class.getName(), name(nextStarted(screen)));
		// After the change the old password no longer logs in.
		assertEquals("0", call("admin/login", new String[]{"X-API-KEY", me.key}, "vEmail", me.email,
				"vPassword", me.password).getString("SUCCESS"));
		me.password = "better-secret";
		logIn(me);
		assertEquals("better-secret", pref(R.string.pref_pass));
	}

	@Test
	@Config(shadows = HomeJobsTest.FrameworkHttpResponseCache.class)
	public void logOutEndsTheSessionClearsTheAccountAndCancelsAlarms() throws Exception {
		Account me = newPrimary("out");
		AppointmentJobsTest.addAppt(me, "Dance recital", AppointmentJobsTest.days(1, 17), "0");
		AppointmentJobsTest.signInOnApp(me);
		assertTrue(appointments().contains("Dance recital"));
		// Due two days ahead so an alert before it still lies in the future and an alarm is set.
		String due = LocalDateTime.now().plusDays(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		call("todo/add", auth(me), "vTitle", "Shoes", "dtTask", due, "iUserID", me.userId, "vAlertBefore", "3",
				"vAlertRepeat", "0", "vChildID", "", "tNotes", "", "repeat_end", "");
		// Fetches the local reminders and schedules them; the wait below makes sure an alarm
		// exists before log-out, so its cancelling can be seen.
		new LocalNotificationManagement(RuntimeEnvironment.getApplication()).fetchLocalNotificationTask();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		// A chat row, so the clearing of the chat table can be seen.
		db.insertChatDetail(me.userId, "Bob", "chat-" + me.userId, "See you at 5", "2024-05-01 10:00:00");

		SettingActivity settings = open(SettingActivity.class, null);
		settings.findViewById(R.id.logout).performClick();
		Intent splash = nextStarted(settings);
		assertEquals(SplashActivity.class.getName(), name(splash));
		assertEquals(CLEARED, splash.getFlags() & CLEARED);
		assertEquals("", pref(R.string.pref_email));
		assertEquals("", pref(R.string.pref_pass));
		assertEquals("", pref(R.string.pref_X_API_KEY));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(db.getChatDetails().isEmpty());
		// The server session has ended: the old key and token are refused.
		assertEquals("0", call("admin/userData", auth(me)).getString("SUCCESS"));
		// A new account signing in on the same app must not see this account's cached appointments
		// offline.
		assertTrue(offlineAppointments(newPrimary("next")).isEmpty());
	}

	/** The rows of Appointments, opened from Home's drawer (the list is cached as the app fetches it). */
	private List<String> appointments() throws Exception {
		Class.forName("com.android.okhttp.OkHttpClient"); // the framework cache's set-up, as in HomeJobsTest
		// A fresh Home screen each call, so the rows reflect the current cache.
		return AppointmentJobsTest.rows(AppointmentJobsTest.openAppointments(open(HomeActivity.class, null)).mAppointmentListview);
	}

	/** The rows of Appointments the account, signed in on the app, is shown offline. */
	private List<String> offlineAppointments(Account account) throws Exception {
		AppointmentJobsTest.signInOnApp(account);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the list can come only from what the app cached; the saved
		// network is restored afterwards so later steps are online again.
		shadowOf(network).setActiveNetworkInfo(null);
		List<String> rows = appointments();
		shadowOf(network).setActiveNetworkInfo(online);
		return rows;
	}

	@Test
	@Config(shadows = HomeJobsTest.FrameworkHttpResponseCache.class)
	public void accessChangeShowsTheDialogThenLogsOut() throws Exception {
		Account me = newPrimary("access");
		AppointmentJobsTest.addAppt(me, "Dance recital", AppointmentJobsTest.days(1, 17), "0");
		AppointmentJobsTest.signInOnApp(me);
		assertTrue(appointments().contains("Dance recital"));
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.insertChatDetail(me.userId, "Bob", "chat-" + me.userId, "See you at 5", "2024-05-01 10:00:00");
		// Opening this screen shows the secondary-to-primary message at once; accepting it logs
		// out like the settings row does.
		ActivityDialog dialog = open(ActivityDialog.class, null);
		assertEquals(string(R.string.secondaryToPrimaryMessage), waitForDialog());
		press(DialogAction.POSITIVE);
		Intent splash = nextStarted(dialog);
		assertEquals(SplashActivity.class.getName(), name(splash));
		assertEquals(CLEARED, splash.getFlags() & CLEARED);
		assertTrue(db.getChatDetails().isEmpty());
		assertEquals("0", call("admin/userData", auth(me)).getString("SUCCESS"));
		assertTrue(offlineAppointments(newPrimary("next")).isEmpty());

		// Logs in and stores the session again, so the settings screen below runs with a live
		// session.
		logIn(me);
		storeSession(me);
		// Extras as a notification brings them: with eType "Secondary" the screen shows the
		// primary-to-secondary message, which cannot be cancelled, so accepting it and logging out
		// is the only way on.
		SettingActivity settings = open(SettingActivity.class, new Intent().putExtra("fromNotification", true)
				.putExtra("eType", "Secondary"));
		assertEquals(string(R.string.primaryToSecondaryMessage), waitForDialog());
		assertFalse(shadowOf(latestDialog()).isCancelable());
		press(DialogAction.POSITIVE);
		assertEquals(SplashActivity.class.getName(), name(nextStarted(settings)));
		assertEquals("", pref(R.string.pref_email));
		assertEquals("0", call("admin/userData", auth(me)).getString("SUCCESS"));
	}

	@Test
	public void anUnverifiedAccountIsOfferedANewVerificationLink() throws Exception {
		Account me = newPrimary("verify");
		storeSession(me);
		HomeActivity home = open(HomeActivity.class, null);
		String offer = string(R.string.dialog_text);
		// Both add dialogs of Home offer a new verification link to an account that is not
		// verified yet.
		Runnable[] addDialogs = {home::showAddTDoDialog, home::showDialog};
		for (int i = 0; i < addDialogs.length; i++) {
			addDialogs[i].run();
			waitFor(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
					&& ((MaterialDialog) latestDialog()).getContentView() != null
					&& offer.equals(((MaterialDialog) latestDialog()).getContentView().getText().toString()));
			press(DialogAction.POSITIVE);
			// Copied to a local because the lambda below cannot capture the loop variable; the
			// toast count grows by one per pass, since ShadowToast counts every toast of the test.
			int toasts = i + 1;
			waitFor(() -> ShadowToast.shownToastCount() == toasts);
			assertEquals("A verification link has been sent to " + me.email + ".", ShadowToast.getTextOfLatestToast());
		}
	}
}
