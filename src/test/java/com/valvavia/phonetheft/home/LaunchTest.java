/*
 * Runs the splash screen and follows where it leads. On a fresh install it leads to the guide; the
 * guide's enter button stores is_show_guide as false and opens the home screen. Later launches go
 * straight to the home screen.
 */
package com.valvavia.phonetheft.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvavia.manager.ConfigManager;
import com.valvavia.suileyoo.phonetheft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Builds the splash screen, lets three seconds of main-looper time pass so that any task
	 * posted within that time runs, checks that the splash finished itself, and returns the
	 * activity it started.
	 */
	private Intent launch() {
		Activity splash = Robolectric.buildActivity(HomeLaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashLeadsToGuideOnFreshInstallThenToHomeOnceGuideIsLeft() {
		Intent next = launch();
		assertEquals(HomeGuideActivity.class.getName(), next.getComponent().getClassName());

		HomeGuideActivity guide = Robolectric.buildActivity(HomeGuideActivity.class, next).setup().get();
		guide.findViewById(R.id.btn_enter).performClick();
		assertFalse(ConfigManager.getInstance().getBolean("is_show_guide", true));
		assertEquals(HomeMainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// The second launch reads the stored flag and skips the guide.
		assertEquals(HomeMainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
