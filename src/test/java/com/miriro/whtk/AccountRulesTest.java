/*
 * Checks the account rules through the app's own code against the stub server that AppTestBase
 * starts and points the app at before each test. post() sends a request through HttpTaskExecutor
 * and pumps the main looper until the listener has stored the reply, and KeyParser and
 * SignUpParser then turn that reply into beans. The remaining tests call Validation and
 * WHTKUtility directly, pinning the first message each validation returns and the date and e-mail
 * conversions the account screens rely on.
 */
package com.miriro.whtk;

import android.content.Context;

import com.miriro.whtk.beans.DefaultKeyBean;
import com.miriro.whtk.beans.SignUpBean;
import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.parser.KeyParser;
import com.miriro.whtk.parser.SignUpParser;
import com.miriro.whtk.task.HttpTaskExecutor;
import com.miriro.whtk.util.CaregiverType;
import com.miriro.whtk.util.PostRequestParam;
import com.miriro.whtk.util.Preference;
import com.miriro.whtk.util.URLFactory;
import com.miriro.whtk.util.Validation;
import com.miriro.whtk.util.WHTKUtility;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: the app's own requests and parsers, validation, dates and e-mail. */
public class AccountRulesTest extends AppTestBase {

	private final PostRequestParam param = new PostRequestParam();
	private final URLFactory urls = new URLFactory();

	/** A POST through the app's HttpTaskExecutor and HttpRequest; the reply as the listener gets it. */
	private static String post(String url, List<NameValuePair> params, Hashtable<String, String> header) {
		// A one-element array, because the lambda can only write to an effectively final local.
		String[] reply = new String[1];
		HTTPResponseUpdator listener = (response, code) -> reply[0] = response;
		new HttpTaskExecutor(listener, null, params, header, 1, HttpTaskExecutor.POST, false).execute(url);
		// The reply lands on the main looper from a background thread, so waitFor idles the looper
		// until it appears. A null response would leave this loop running until waitFor's
		// 15-second limit fails the test.
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * Logs in with platform "android", an empty device token and zone UTC, the same values
	 * AppTestBase.logIn sends, and parses the reply.
	 */
	private SignUpBean logIn(String key, String email, String password) {
		return new SignUpParser().parseSignUpResponse(post(urls.getLoginURL(),
				param.getLoginParam(email, password, "android", "", "UTC"), param.getSignUpHeader(key)));
	}

	@Test
	public void sessionKeyAndLogInGoThroughTheAppsHttpStack() throws Exception {
		Account me = newPrimary("stack");
		// No params, only the bootstrap key header; the session key that comes back is then used
		// as the log-in's header.
		DefaultKeyBean key = new KeyParser().parseDefaultKeyResponse(
				post(urls.getSessionURL(), null, param.getAPIKeyHeader("whtk-local-api-key")));
		assertTrue(key.status);
		assertFalse(key.key.isEmpty());

		SignUpBean good = logIn(key.key, me.email, me.password);
		assertEquals(1, good.success);
		// The user id must match the one the server returned when newPrimary logged in directly.
		assertEquals(me.userId, good.iUserID);
		assertEquals("Primary", good.eType);
		assertFalse(good.accesstoken.isEmpty());

		SignUpBean wrongPassword = logIn(key.key, me.email, "not-it");
		assertEquals(0, wrongPassword.success);
		assertEquals("Invalid email or password.", wrongPassword.message);

		// A bootstrap key the server does not know gives status false and no key at all.
		DefaultKeyBean wrongBootstrap = new KeyParser().parseDefaultKeyResponse(
				post(urls.getSessionURL(), null, param.getAPIKeyHeader("some-other-key")));
		assertFalse(wrongBootstrap.status);
		assertEquals("Invalid API key", wrongBootstrap.error);
		assertNull(wrongBootstrap.key);

		// A key the session request never issued is refused even with the right credentials.
		SignUpBean wrongKey = logIn("made-up-key", me.email, me.password);
		assertEquals(0, wrongKey.success);
		assertEquals("Invalid API key.", wrongKey.message);
	}

	@Test
	public void parsersTreatAnUnreadableReplyAsAFailure() {
		// HttpRequest hands back "" when the server cannot be reached
		DefaultKeyBean key = new KeyParser().parseDefaultKeyResponse("");
		assertFalse(key.status);
		assertNull(key.key);
		assertEquals(0, new SignUpParser().parseSignUpResponse("").success);
		// A reply that is not JSON, such as an HTML error page, also counts as a failed log-in.
		assertEquals(0, new SignUpParser().parseSignUpResponse("<html>502</html>").success);

		// the caregiver type's reply (request 1): an unreadable one keeps the stored type
		Context app = RuntimeEnvironment.getApplication();
		Preference preference = new Preference(app);
		preference.savePreferences(app.getString(R.string.pref_userType), "Secondary");
		// Request code 1 is the caregiver type's reply. An empty body must leave the stored
		// "Secondary" unchanged.
		new CaregiverType(app).httpResponse("", 1);
		assertEquals("Secondary", preference.getStringValue(app.getString(R.string.pref_userType)));
	}

	@Test
	public void signUpLogInAndChangePasswordShowTheFirstFailingCheck() {
		Validation v = new Validation();
		String phone = "555-123-4567";
		assertEquals("Please enter First Name", v.signUpValidation(" ", "", "", "", ""));
		assertEquals("Please enter Last Name", v.signUpValidation("Ann", " ", "", "", ""));
		assertEquals("Please enter a valid email address", v.signUpValidation("Ann", "Lee", " ", "", ""));
		// Whitespace-only input counts as empty.
		assertEquals("Please enter Password", v.signUpValidation("Ann", "Lee", "a@b.com", "  ", phone));
		assertEquals("Password must be at least 6 characters", v.signUpValidation("Ann", "Lee", "a@b.com", "12345", phone));
		assertEquals("Please enter a valid phone number", v.signUpValidation("Ann", "Lee", "a@b.com", "123456", "555-123-456 "));
		assertEquals("Please enter a valid email address", v.signUpValidation("Ann", "Lee", "a@b", "123456", phone));
		assertEquals("", v.signUpValidation("Ann", "Lee", "a@b.com", "123456", phone));

		assertEquals("Please enter Username", v.loginValidation(" ", "x"));
		assertEquals("Please enter Password", v.loginValidation("a@b.com", " "));
		// The username must be an e-mail address.
		assertEquals("Please enter a valid email address", v.loginValidation("ann", "x"));
		assertEquals("", v.loginValidation("a@b.com", "x"));

		// The double space is part of the app's message and must match exactly.
		assertEquals("Please enter  current password", v.changePasswordValidation(" ", "new"));
		assertEquals("Please enter new password", v.changePasswordValidation("old", " "));
		assertEquals("Please enter different new password", v.changePasswordValidation("secret", "secret"));
		assertEquals("Please enter different new password", v.changePasswordValidation("secret1", "secret1"));
		assertEquals("", v.changePasswordValidation("secret", "other"));
	}

	@Test
	public void serverDatesConvertBothWaysAndEmailIsChecked() {
		String stamp = "2015-01-05 14:30:00";
		assertEquals("2015-01-05", WHTKUtility.get_YY_MM_DD(stamp));
		assertEquals("2:30pm", WHTKUtility.getAppointlistTimeFormat(stamp));
		assertEquals("2:30 PM", WHTKUtility.hour24Tohour12("14:30:00"));
		assertEquals("Mon, Jan 05, 2015 02:30 PM", WHTKUtility.getAppointDateFormat(stamp));
		// Converting the display format back gives the original server stamp.
		assertEquals(stamp, WHTKUtility.getAppointmentDateForServer("Mon, Jan 05, 2015 02:30 PM"));
		assertEquals("Monday, Jan 5", WHTKUtility.getHandoffDateConversionformat9(stamp));
		assertEquals("", WHTKUtility.getEndRepeatForServer("Never"));
		// The all-zero date converts to "" rather than a date.
		assertEquals("", WHTKUtility.get_YY_MM_DD("0000-00-00"));
		// Unparseable text gives the epoch, 0 ms.
		assertEquals(0, WHTKUtility.getDateFormat("not a date").getTime());
		assertEquals(1, WHTKUtility.getSelectedWeekdayIndex("Monday"));

		// With index 3 the alert falls 15 minutes before the start: 14:30 becomes 14:15.
		Calendar alert = WHTKUtility.getScheduleAlertDate(stamp, 3);
		assertEquals("2015-01-05 14:15:00", WHTKUtility.getDateFromCalendar(alert));
		// Index 0 gives an alert time of 0 ms.
		assertEquals(0, WHTKUtility.getScheduleAlertDate(stamp, 0).getTimeInMillis());
		assertTrue(WHTKUtility.checkGreaterThanCurrentDate("2999-01-01"));
		assertFalse(WHTKUtility.checkGreaterThanCurrentDate("2015-01-05"));

		// Surrounding spaces are accepted, but a space inside the address is not, and null is
		// false.
		assertTrue(WHTKUtility.isEmail(" ann.lee@example.com "));
		assertFalse(WHTKUtility.isEmail("ann.lee@"));
		assertFalse(WHTKUtility.isEmail("ann lee@example.com"));
		assertFalse(WHTKUtility.isEmail(null));
	}
}
