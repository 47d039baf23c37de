/*
 * Drives HomeMainActivity under Robolectric and checks what it draws: the protection mode buttons,
 * the looping image gallery with its page dots and title backgrounds, and the one-time guide
 * overlay. It also checks the jump to the warning screen when a warning is stored. Helpers read
 * the resource a drawable was made from, find the dot showing the selected image, and look for the
 * overlay as the last child of the content frame. The settings live in the shared ConfigManager,
 * so each test stores the keys it depends on before it builds the activity.
 */
package com.valvavia.phonetheft.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.service.PhonetheftService;
import com.valvavia.phonetheft.setting.SettingActivity;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.SingleGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final ConfigManager config = ConfigManager.getInstance();
	private final PhoneTheftApplication app = (PhoneTheftApplication) RuntimeEnvironment.getApplication();

	/**
	 * Robolectric records the resource id that a drawable was loaded from, so the tests compare
	 * ids instead of drawable objects.
	 */
	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Returns the index of the dot drawn with the selected image, or -1 if no dot has it; the
	 * inner assertion fails as soon as a second selected dot turns up.
	 */
	private static int selectedDot(HomeMainActivity home) {
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.layout_page_indicator);
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (resId(((ImageView) dots.getChildAt(i)).getDrawable()) == R.drawable.point_focus_selected) {
				assertEquals(-1, selected);
				selected = i;
			}
		}
		return selected;
	}

	private static int titleBackground(HomeMainActivity home) {
		return resId(home.findViewById(R.id.layout_title).getBackground());
	}

	/** The guide overlay: the image added over the home layout, or null. */
	private static View overlay(HomeMainActivity home) {
		// The overlay is added to the frame that also holds the home layout, after that layout, so
		// only the frame's last child is checked; an ImageView there counts as the overlay.
		FrameLayout content = (FrameLayout) home.findViewById(R.id.layout_home).getParent();
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof ImageView ? last : null;
	}

	@Test
	public void homeScreenDrawsModesGalleryAndGuideOverlay() {
		// Pocket mode's service is marked as running, so its stored flag is kept; the usb flag has
		// no running service and is expected to be reset to false during setup.
		app.setProximitySensorServiceStart(true); // pocket mode's service is running
		config.saveBoolean("is_pocket_mode_open", true);
		config.saveBoolean("is_usb_mode_open", true); // stale: its service has not run
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		// Setup is expected to start PhonetheftService.
		assertEquals(PhonetheftService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		assertFalse(config.getBolean("is_usb_mode_open", true));
		// Only the open mode's button shows its focus drawable; the other buttons keep their
		// selectors.
		assertEquals(R.drawable.btn_pocket_focus, resId(home.findViewById(R.id.btn_pocket_mode).getBackground()));
		assertEquals(R.drawable.btn_usb_selector, resId(home.findViewById(R.id.btn_usb_mode).getBackground()));
		assertEquals(R.drawable.btn_static_selector, resId(home.findViewById(R.id.btn_static_mode).getBackground()));
		assertEquals(app.getString(R.string.app_name), ((TextView) home.findViewById(R.id.tv_title)).getText().toString());

		// Running the queued main-thread tasks lets the gallery settle on its first image before
		// the dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, selectedDot(home));
		assertEquals(R.drawable.action_bar_bg1, titleBackground(home));
		SingleGallery gallery = (SingleGallery) home.findViewById(R.id.singlegallery);
		// A negative x velocity is a swipe to the left; the two motion events may be null here.
		gallery.onFling(null, null, -2000, 0); // a fast swipe to the left moves one image
		// the gallery scrolls frame by frame: let the clock run between frames
		for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(1, selectedDot(home));
		assertEquals(R.drawable.action_bar_bg2, titleBackground(home));

		// Clicking the overlay is expected to remove it and to store is_show_homepage_guide as
		// false.
		View guide = overlay(home);
		guide.performClick();
		assertNull(overlay(home));
		assertFalse(config.getBolean("is_show_homepage_guide", true));

		// The go-ahead button is expected to open SettingActivity.
		home.findViewById(R.id.btn_go_ahead).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryImageOpensItsModeInstructions() {
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SingleGallery gallery = (SingleGallery) home.findViewById(R.id.singlegallery);
		// Positions repeat every four images (the next test checks the start position modulo 4),
		// so adding 3 to the current position reaches the fourth image.
		int position = gallery.getSelectedItemPosition() + 3; // the fourth image: pocket mode
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The started intent carries the clicked image's drawable id under "id", and the same
		// intent is then used to build ModeInstructionsActivity.
		assertEquals(R.drawable.focus_bg4, intent.getIntExtra("id", -1));

		ModeInstructionsActivity instructions = Robolectric.buildActivity(ModeInstructionsActivity.class, intent).setup().get();
		assertEquals("如何开启口袋模式", ((TextView) instructions.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(app.getString(R.string.pocket_mode_open),
				((TextView) instructions.findViewById(R.id.tv_mode_open_title)).getText().toString());
		assertEquals(app.getString(R.string.pocket_mode_warning_instruction),
				((TextView) instructions.findViewById(R.id.tv_mode_warn_instruction)).getText().toString());
		// Index 1 of the compound drawables is the top drawable; the two views show the pocket
		// button in its default and focus states.
		assertEquals(R.drawable.btn_pocket_default,
				resId(((TextView) instructions.findViewById(R.id.tv_icon_mode_close)).getCompoundDrawables()[1]));
		assertEquals(R.drawable.btn_pocket_focus,
				resId(((TextView) instructions.findViewById(R.id.tv_icon_mode_open)).getCompoundDrawables()[1]));
		instructions.findViewById(R.id.btn_iknow).performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void dotsFollowThePositionAndTheGuideShowsOnce() {
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SingleGallery gallery = (SingleGallery) home.findViewById(R.id.singlegallery);
		int first = gallery.getSelectedItemPosition();
		// The gallery starts on a multiple of 4, so the position modulo 4 is the image index:
		// first + 6 gives index 2, and first - 1 gives index 3.
		assertEquals(0, first % 4);
		home.onItemSelected(gallery, null, first + 6, first + 6); // two rounds on: the third image
		assertEquals(2, selectedDot(home));
		assertEquals(R.drawable.action_bar_bg3, titleBackground(home));
		home.onItemSelected(gallery, null, first - 1, first - 1); // one back from the first: the last image
		assertEquals(3, selectedDot(home));

		// The shown flag is stored in ConfigManager, so a home screen built after the click shows
		// no overlay.
		overlay(home).performClick();
		home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		assertNull(overlay(home));
	}

	@Test
	public void storedWarningGoesStraightToTheWarningScreen() {
		// With the service marked as running and a warning stored, setup is expected to forward at
		// once to ClearWarningActivity, carrying the protect type of the open mode.
		app.setPhonetheftServiceStart(true);
		config.saveBoolean("is_warning", true);
		config.saveBoolean("is_usb_mode_open", true);
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		Intent warning = shadowOf(home).getNextStartedActivity();
		assertEquals(ClearWarningActivity.class.getName(), warning.getComponent().getClassName());
		// 4609 is the type this test expects while usb mode is open; the flag is read under the
		// key is_worning.
		assertEquals(4609, warning.getIntExtra("protect_type", 0));
		assertTrue(warning.getBooleanExtra("is_worning", false));

		config.saveBoolean("is_usb_mode_open", false);
		// Switching the open mode from usb to headset changes the expected type to 4611.
		config.saveBoolean("is_headset_plug_mode_open", true);
		home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		assertEquals(4611, shadowOf(home).getNextStartedActivity().getIntExtra("protect_type", 0));
	}
}
