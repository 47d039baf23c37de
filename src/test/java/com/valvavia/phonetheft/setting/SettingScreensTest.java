/*
 * Drives the settings screens through their views and checks what ends up in ConfigManager, in
 * toasts and in started activities. ConfigManager is one shared instance. Each test saves the keys
 * a screen reads before setup(), so onCreate sees them. Within a test, order matters. A later
 * screen opens in change mode only because an earlier one has already saved a password or pattern.
 * Helpers type digits, draw patterns and drag the wheel. Other helpers pump the main looper for
 * delayed or background work. MediaRows stands in for the media store's audio rows.
 */
package com.valvavia.phonetheft.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.lockpattern.LocusPassWordView;
import com.valvavia.phonetheft.lockpattern.PatternDrawing;
import com.valvavia.phonetheft.lockpattern.SetPicPasswordActivity;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.PasswordInputView;
import com.valvavia.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	/**
	 * A single instance shared by all screens, so values saved by one activity are read by the
	 * next activity built in the same test.
	 */
	private final ConfigManager config = ConfigManager.getInstance();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String nextScreen(Activity activity) {
		// getNextStartedActivity consumes the intent, so each click's check sees only the screen
		// that click started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowsTheLockWayAndOpensEachScreen() {
		// Saved before setup() so the first row's label shows the picture way.
		config.saveStr("lock_way", "lock_way_pic");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("解锁方式（图形密码）", text(settings, R.id.tv_set_password_way));
		int[] rows = { R.id.tv_set_password_way, R.id.tv_set_pic_password, R.id.tv_set_number_password,
				R.id.tv_set_physical_password, R.id.tv_set_unlock_time, R.id.tv_set_warning_ringtones, R.id.tv_about_us };
		Class<?>[] screens = { SetLockWayActivity.class, SetPicPasswordActivity.class, PasswordSetActivity.class,
				PhysicalPasswordSetActivity.class, UnlockTimeSetActivity.class, SoundSetActivity.class, AboutUsActivity.class };
		// rows and screens are paired by index; a new row needs its screen at the same position.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(settings));
		}
		settings.findViewById(R.id.tv_feedback).performClick();
		// The FeedbackAgent stub only logs, so a log line under its tag is the only sign the
		// feedback row was handled.
		assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());
		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("版本号：1.0", text(about, R.id.tv_about_us_version));
	}

	@Test
	public void lockWayMarksTheSavedWayAndOpensItsSetup() {
		config.saveStr("lock_way", "lock_way_num");
		SetLockWayActivity lockWay = Robolectric.buildActivity(SetLockWayActivity.class).setup().get();
		RadioButton number = (RadioButton) lockWay.findViewById(R.id.rb_set_num_password);
		RadioButton picture = (RadioButton) lockWay.findViewById(R.id.rb_set_pic_password);
		// Index 2 is the right-hand drawable. The saved way is the only button with a drawable
		// there.
		assertNotNull(number.getCompoundDrawables()[2]);
		assertNull(picture.getCompoundDrawables()[2]);
		picture.performClick();
		assertEquals(SetPicPasswordActivity.class.getName(), nextScreen(lockWay));
		number.performClick();
		assertEquals(PasswordSetActivity.class.getName(), nextScreen(lockWay));
	}

	private static void type(PasswordSetActivity activity, String password) {
		((PasswordInputView) activity.findViewById(R.id.et_password)).setText(password);
		// Moves the main looper's clock 600 ms ahead so work the screen posts with a delay after a
		// complete entry runs before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void numberPasswordIsSetThenChanged() {
		PasswordSetActivity three = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		((PasswordInputView) three.findViewById(R.id.et_password)).setMaxLength(3);
		type(three, "123"); // a three-cell entry is complete at three digits
		assertEquals(three.getString(R.string.set_password_confirm), text(three, R.id.tv_set_password_tip));

		// A saved pattern that must come back as "" once a number password is saved, which shows
		// that choosing one way clears the other.
		config.saveStr("pic_password", "012");
		PasswordSetActivity first = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		type(first, "1234");
		assertEquals(first.getString(R.string.set_password_confirm), text(first, R.id.tv_set_password_tip));
		type(first, "1234");
		assertTrue(first.isFinishing());
		assertEquals("1234", config.getStr("password_number"));
		assertTrue(config.getBolean("is_set_password", false));
		assertEquals("lock_way_num", config.getStr("lock_way"));
		assertEquals("", config.getStr("pic_password"));

		// With a number password now saved, a fresh screen starts by asking for the old one.
		PasswordSetActivity change = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		assertEquals(change.getString(R.string.input_old_password), text(change, R.id.tv_set_password_tip));
		type(change, "1234");
		assertEquals(change.getString(R.string.input_new_password), text(change, R.id.tv_set_password_tip));
		type(change, "5678");
		type(change, "5678");
		assertTrue(change.isFinishing());
		assertEquals("5678", config.getStr("password_number"));
	}

	@Test
	public void numberPasswordMistakesStepBack() {
		// Nothing is saved before this screen, so it starts on set_password; the change screen
		// below then verifies against the 4321 saved here.
		PasswordSetActivity first = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		type(first, "1234");
		type(first, "4321"); // confirm mismatch: start over
		assertEquals(first.getString(R.string.password_verify_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(first.getString(R.string.set_password), text(first, R.id.tv_set_password_tip));
		type(first, "4321");
		type(first, "4321");
		assertEquals("4321", config.getStr("password_number"));

		PasswordSetActivity change = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
		type(change, "0000"); // wrong old password: asked again
		assertEquals(change.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertEquals(change.getString(R.string.input_old_password), text(change, R.id.tv_set_password_tip));
		type(change, "4321");
		type(change, "1111");
		type(change, "2222"); // confirm mismatch: back to the new password
		assertEquals(change.getString(R.string.input_new_password), text(change, R.id.tv_set_password_tip));
		type(change, "3333");
		type(change, "3333");
		assertEquals("3333", config.getStr("password_number"));
	}

	@Test
	public void patternIsVerifiedThenANewOneSaved() {
		SetPicPasswordActivity first = Robolectric.buildActivity(SetPicPasswordActivity.class).setup().get();
		first.findViewById(R.id.tv_save).performClick(); // nothing drawn
		assertEquals("密码不能为空,请输入密码", ShadowToast.getTextOfLatestToast());
		// Cells 0, 4 and 8; the saved pattern is their indices as digits in drawing order, "048".
		PatternDrawing.draw((LocusPassWordView) first.findViewById(R.id.mLocusPassWordView), 0, 4, 8);
		first.findViewById(R.id.tv_save).performClick();
		assertEquals("048", config.getStr("pic_password"));
		assertEquals("lock_way_pic", config.getStr("lock_way"));
		// Saving a pattern clears the number password, the mirror of the number screen clearing
		// pic_password.
		assertEquals("", config.getStr("password_number"));

		// With "048" saved, this screen first asks for the saved pattern. Each drawing is judged
		// when the finger lifts, so no save click is needed between steps.
		SetPicPasswordActivity change = Robolectric.buildActivity(SetPicPasswordActivity.class).setup().get();
		LocusPassWordView view = (LocusPassWordView) change.findViewById(R.id.mLocusPassWordView);
		assertEquals("请绘制保存的解锁图案", text(change, R.id.tv_set_pwd_title));
		PatternDrawing.draw(view, 2, 4, 6);
		// A wrong pattern gives the error toast and keeps the verify step, so the next drawing is
		// checked against "048" again.
		assertEquals("密码错误,请重新输入!", ShadowToast.getTextOfLatestToast());
		PatternDrawing.draw(view, 0, 4, 8);
		assertEquals("请绘制新图案", text(change, R.id.tv_set_pwd_title));
		// Four cells give the four-digit string "0125" once saved.
		PatternDrawing.draw(view, 0, 1, 2, 5);
		change.findViewById(R.id.tv_save).performClick();
		assertEquals("0125", config.getStr("pic_password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void locusViewVerifiesOnlyTheSavedPattern() {
		LocusPassWordView view = new LocusPassWordView(RuntimeEnvironment.getApplication(), null);
		assertTrue(view.isPasswordEmpty());
		// With no password set, even an empty drawing does not verify.
		assertFalse(view.verifyPassword(""));
		view.resetPassWord("3678");
		assertFalse(view.isPasswordEmpty());
		// "367" is a prefix of "3678" and still fails, so only the whole saved string matches.
		assertFalse(view.verifyPassword("367"));
		assertTrue(view.verifyPassword("3678"));
	}

	@Test
	public void physicalPasswordRecordsUpToFourKeys() {
		PhysicalPasswordSetActivity activity = Robolectric.buildActivity(PhysicalPasswordSetActivity.class).setup().get();
		// Four presses fill four slots. The saved "abaa" shows plus stored as 'a' and subtract as
		// 'b', in press order.
		for (int id : new int[] { R.id.btn_volume_plus, R.id.btn_volume_subtract, R.id.btn_volume_plus, R.id.btn_volume_plus }) {
			activity.findViewById(id).performClick();
		}
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_3)).isChecked());
		// A fifth press is refused with a toast and not recorded; the saved list stays at four
		// keys.
		activity.findViewById(R.id.btn_volume_subtract).performClick();
		assertEquals(activity.getString(R.string.set_four_key_toast), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_confirm).performClick();
		assertEquals("abaa", config.getStr("physical_password_volume_list"));

		// A new screen reads the saved list back, so the fourth box is checked again.
		activity = Robolectric.buildActivity(PhysicalPasswordSetActivity.class).setup().get();
		assertTrue(((CheckBox) activity.findViewById(R.id.cb_3)).isChecked());
		// Clearing saves "" at once, without btn_confirm, and unchecks the boxes.
		activity.findViewById(R.id.btn_clear_set).performClick();
		assertEquals("", config.getStr("physical_password_volume_list"));
		assertFalse(((CheckBox) activity.findViewById(R.id.cb_0)).isChecked());
	}

	/**
	 * One down, one move and one up at the same x; a negative dy drags upward.
	 */
	private static void drag(WheelView wheel, float dy) {
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	@Test
	public void unlockTimeWheelDragChangesTheTimeAndConfirmSavesIt() {
		config.saveInt("unlock_time", 5);
		UnlockTimeSetActivity activity = Robolectric.buildActivity(UnlockTimeSetActivity.class).setup().get();
		WheelView wheel = (WheelView) activity.findViewById(R.id.wv_unlock_time);
		assertEquals(5, wheel.getCurrentItem());
		// The first child shows "4", the row above the current item 5, so each row's text is its
		// own number.
		assertEquals("4", ((TextView) wheel.getChildAt(0)).getText().toString());
		// The test takes the wheel as three visible rows, so a third of its height is one item.
		int itemHeight = wheel.getHeight() / 3;
		// From item 5, an upward drag of 2.5 items is expected to settle two items on, at 7.
		drag(wheel, -2.5f * itemHeight);
		assertEquals(7, wheel.getCurrentItem());
		CharSequence info = ((TextView) activity.findViewById(R.id.tv_unlock_time_info)).getText();
		assertEquals("解锁时间（秒）：7", info.toString());
		// Finds where the digit sits so the span check below covers exactly that character.
		int digit = info.toString().indexOf('7');
		assertEquals(activity.getResources().getColor(R.color.blue),
				((Spanned) info).getSpans(digit, digit + 1, ForegroundColorSpan.class)[0].getForegroundColor());
		activity.findViewById(R.id.btn_back).performClick();
		// Back leaves the saved 5 in place; the default 3 would only show if the key were missing.
		assertEquals(5, config.getInt("unlock_time", 3));

		activity = Robolectric.buildActivity(UnlockTimeSetActivity.class).setup().get();
		wheel = (WheelView) activity.findViewById(R.id.wv_unlock_time);
		drag(wheel, 20f * itemHeight); // past the first item
		// The drag goes past the first item and stays clamped at item 0, which confirm then saves.
		assertEquals(0, wheel.getCurrentItem());
		activity.findViewById(R.id.btn_unlock_time_confirm).performClick();
		assertEquals(0, config.getInt("unlock_time", 3));
	}

	@Test
	public void wheelTellsEachChangeOnce() {
		UnlockTimeSetActivity activity = Robolectric.buildActivity(UnlockTimeSetActivity.class).setup().get();
		WheelView wheel = (WheelView) activity.findViewById(R.id.wv_unlock_time);
		final StringBuilder changes = new StringBuilder();
		// Each call appends "old>new ", so the string lists every change that was reported, in
		// order.
		wheel.addChangingListener((w, oldValue, newValue) -> changes.append(oldValue).append('>').append(newValue).append(' '));
		wheel.setCurrentItem(3); // no change
		wheel.setCurrentItem(12); // beyond the last item
		wheel.setCurrentItem(-1);
		// The test expects the wheel to open at 3. Setting 3 reports nothing. 12 clamps to the
		// last item, 9, and -1 clamps to 0: two events for three calls.
		assertEquals("3>9 9>0 ", changes.toString());
	}

	@Test
	public void ringtoneListsSoundsPreviewsAndSavesTheChoice() {
		// No provider answers the media store's authority yet, so the search finds no sounds and
		// shows the ringtones_not_found toast.
		SoundSetActivity activity = Robolectric.buildActivity(SoundSetActivity.class).setup().get();
		activity.findViewById(R.id.tv_set_sms_ringtones).performClick();
		waitForLooper();
		assertEquals(activity.getString(R.string.ringtones_not_found), ShadowToast.getTextOfLatestToast());

		// Registers MediaRows under MediaStore's authority, so screens built after this get its
		// two rows.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(SoundSetActivity.class).setup().get();
		activity.findViewById(R.id.tv_set_sms_ringtones).performClick();
		waitForLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) dialog.getWindow().findViewById(R.id.lv_sound);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 with id 1 selects the second row, the sound whose id is "12".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// A new view for position 1 shows the check, so the adapter keeps the chosen position and
		// does not only change the view that was tapped.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.cb_sound_choose)).isChecked());
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		assertEquals("is_notification", config.getStr("warning_sound_type"));
		// The chosen row's id, not its path or title, is what is saved.
		assertEquals("12", config.getStr("warning_sound"));
		activity.findViewById(R.id.tv_set_sms_ringtones).performClick(); // OK without a tap keeps the choice
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok).performClick();
		assertEquals("12", config.getStr("warning_sound"));

		// The default sound dialog's OK switches the saved type without choosing a row.
		activity.findViewById(R.id.tv_set_default_sound).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		assertEquals("default_ringtone", config.getStr("warning_sound_type"));
	}

	/** The media store's internal audio: two notification sounds. */
	public static class MediaRows extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Rows are built in the caller's projection. Each row holds three values, which the
			// test gives in the order id, path, title, and addRow throws if the projection's
			// column count differs from three.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { "11", "/system/media/audio/notifications/a.ogg", "叮咚" });
			rows.addRow(new Object[] { "12", "/system/media/audio/notifications/b.ogg", "滴答" });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The other operations do nothing and report no type, no new row and zero changed rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Always waits about 2 s: 40 rounds of 50 ms with no early exit. Each idle() runs the
	 * main-looper tasks that background work has posted so far.
	 */
	private static void waitForLooper() {
		for (int i = 0; i < 40; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
