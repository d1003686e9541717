/*
 * Builds the launcher screen under Robolectric and checks that its carousel pages through more
 * than one image with a circle indicator, and that its two image buttons start log-in and sign-up.
 */
package com.miriro.whtk;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.miriro.whtk.ui.LoginActivity;
import com.miriro.whtk.ui.SignupActivity;
import com.miriro.whtk.ui.SplashActivity;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher with no stored account: the first-launch carousel and its two ways on. */
public class FirstScreenTest extends AppTestBase {

	@Test
	public void carouselPagesAndOpensLogInAndSignUp() {
		// setup() takes the activity through create, start and resume, so its views and pager
		// adapter can be queried at once.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = splash.findViewById(R.id.viewPagerImage);
		assertNotNull(splash.findViewById(R.id.indicator));
		assertTrue(splash.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		assertTrue(pager.getAdapter().getCount() > 1);
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());

		splash.findViewById(R.id.img_Login).performClick();
		Intent login = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The log-in tap also finishes the launcher, besides starting the next screen.
		assertTrue(splash.isFinishing());

		// A fresh launcher is built because the first one is already finishing after the log-in
		// tap.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		again.findViewById(R.id.img_Signup).performClick();
		assertEquals(SignupActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
