package com.miriro.whtk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.miriro.whtk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static android.os.Looper.getMainLooper;

/**
 * The start (README: mvn test -Pstart): starts the stub server on 127.0.0.1, launches the manifest's
 * launcher activity under Robolectric, the host, runs the main looper until the screen settles and
 * prints the activity's name and the texts on screen. Surefire leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("whtk.port", 8080));
		System.setProperty("whtk.service.url", server.baseUrl());
		System.setProperty("whtk.pubnub.url", "http://127.0.0.1:" + server.getPort());
		System.setProperty("whtk.pubnub.origin", "127.0.0.1:" + server.getPort());
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		System.out.println("Activity: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
		if (next != null)
			System.out.println("Then starts: " + next.getComponent().getClassName());
		server.stop();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
