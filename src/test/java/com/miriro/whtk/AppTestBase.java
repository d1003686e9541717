package com.miriro.whtk;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriro.whtk.stub.StubServer;
import com.miriro.whtk.util.Preference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run the app under Robolectric against the stub server, started once in-process on a free
 * port, with the settings pointing the app at it. Test data is made through the server's endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	private static final AtomicInteger COUNT = new AtomicInteger();

	/** An account made through the server's endpoints: what log-in hands back. */
	protected static class Account {
		public String key, email, password, userId, token, type;
	}

	@Before
	public void pointAppAtStubServer() {
		if (server == null)
			server = StubServer.start(0);
		System.setProperty("whtk.service.url", server.baseUrl());
		System.setProperty("whtk.pubnub.url", "http://127.0.0.1:" + server.getPort());
		System.setProperty("whtk.pubnub.origin", "127.0.0.1:" + server.getPort());
	}

	/**
	 * Lets the HTTP replies still on their way arrive in the test that asked for them, not in the
	 * next one, where the context they hold is gone. What they do to screens already closed is not
	 * this test's result.
	 */
	@After
	public void letPendingRepliesArrive() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		do {
			try {
				shadowOf(getMainLooper()).idle();
			} catch (RuntimeException replyToAClosedScreen) {
				// ignored, as above
			}
			SystemClock.sleep(20);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds: HTTP replies arrive on it from background threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			shadowOf(getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** The text of the newest dialog, once it shows one with that content. */
	protected static String waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		return dialog.getContentView() == null ? "" : dialog.getContentView().getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A unique e-mail address for this run. */
	protected static String newEmail(String name) {
		return name + COUNT.incrementAndGet() + "." + System.nanoTime() + "@example.com";
	}

	/**
	 * A request to the stub server as the app sends it: form POST (or GET when params is null),
	 * headers and params as name/value pairs.
	 */
	protected static JSONObject call(String path, String[] headers, String... params) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		for (int i = 0; headers != null && i < headers.length; i += 2)
			con.setRequestProperty(headers[i], headers[i + 1]);
		if (params.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2)
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Headers of an authenticated call for the account. */
	protected static String[] auth(Account account) {
		return new String[]{"X-API-KEY", account.key, "accesstoken", account.token, "iUserID", account.userId};
	}

	/** Signs up a new primary caregiver through the server and logs it in. */
	protected static Account newPrimary(String name) throws Exception {
		Account account = new Account();
		account.email = newEmail(name);
		account.password = "secret1";
		account.key = call("key/index/format/json", new String[]{"X-API-KEY", "whtk-local-api-key"}).getString("key");
		call("admin/register", new String[]{"X-API-KEY", account.key}, "vUserName", name, "vLastName", "Test",
				"vPassword", account.password, "vEmail", account.email, "vPhone", "555-555-5555",
				"ePlatform", "android", "vDeviceToken", "", "vZone", "UTC");
		return logIn(account);
	}

	/** A secondary caregiver added by the primary, who then signs up with that address. */
	protected static Account newSecondary(Account primary, String name) throws Exception {
		Account account = new Account();
		account.email = newEmail(name);
		account.password = "secret1";
		call("caretaker/add", auth(primary), "vUserName", name, "vLastName", "Test", "vEmail", account.email,
				"vPhone", "555-555-5555", "eType", "Secondary");
		account.key = call("key/index/format/json", new String[]{"X-API-KEY", "whtk-local-api-key"}).getString("key");
		call("admin/register", new String[]{"X-API-KEY", account.key}, "vUserName", name, "vLastName", "Test",
				"vPassword", account.password, "vEmail", account.email, "vPhone", "555-555-5555",
				"ePlatform", "android", "vDeviceToken", "", "vZone", "UTC");
		return logIn(account);
	}

	/** Logs the account in through the server: a fresh access token. */
	protected static Account logIn(Account account) throws Exception {
		JSONObject data = call("admin/login", new String[]{"X-API-KEY", account.key}, "vEmail", account.email,
				"vPassword", account.password, "ePlatform", "android", "vDeviceToken", "", "vZone", "UTC")
				.getJSONObject("DATA");
		account.userId = data.getString("iUserID");
		account.token = data.getString("accesstoken");
		account.type = data.getString("eType");
		return account;
	}

	/** Stores the account's session in the app's preferences, as the app's log-in does. */
	protected static void storeSession(Account account) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Preference preference = new Preference(app);
		preference.savePreferences(app.getString(R.string.pref_X_API_KEY), account.key);
		preference.savePreferences(app.getString(R.string.pref_userId), account.userId);
		preference.savePreferences(app.getString(R.string.pref_accessToken), account.token);
		preference.savePreferences(app.getString(R.string.pref_email), account.email);
		preference.savePreferences(app.getString(R.string.pref_pass), account.password);
		preference.savePreferences(app.getString(R.string.pref_userType), account.type);
	}
}
