/*
 * Runs each protection mode from end to end: arming it from the home screen, setting it off with a
 * sensor reading or a broadcast, the warning screen's countdown and alarm, and clearing it with a
 * number password, a pattern or a volume-key sequence. Sensors are simulated through the shadow
 * SensorManager and the alarm sound is registered with ShadowMediaPlayer. The USB helper binding
 * is answered by a local UsbHelperService whose static counters record alarm and clear calls.
 * alarm() checks the warning intent and waits out the countdown, and assertCleared() checks what a
 * successful unlock leaves behind.
 */
package com.valvavia.phonetheft.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.suileyoo.usbhelper.UsbHelperService;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.lockpattern.LocusPassWordView;
import com.valvavia.phonetheft.lockpattern.PatternDrawing;
import com.valvavia.phonetheft.service.GravitySensorService;
import com.valvavia.phonetheft.service.LightSensorService;
import com.valvavia.phonetheft.service.PhonetheftService;
import com.valvavia.phonetheft.service.ProximitySensorService;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.PasswordInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitBindContextImpl.class)
public class ProtectModeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConfigManager config = ConfigManager.getInstance();
	private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	@Before
	public void setUp() {
		// Each test starts with the number password 1234 as the unlock way; the pattern test
		// switches the way later on.
		config.saveBoolean("is_set_password", true);
		config.saveStr("password_number", "1234");
		config.saveStr("lock_way", "lock_way_num");
		// The alarm plays the raw resource through its android.resource URI; a MediaInfo with a
		// 1000 ms duration and no preparation delay lets the shadow player prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarmsound),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The companion USB helper app answers the alarm screen's binding.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("org.crazyit.aidl.action.AIDL_SERVICE"),
				new ComponentName(app, UsbHelperService.class), new UsbHelperService().onBind(null));
		// a warning screen of an earlier test is gone
		ClearWarningActivity.mHandler = null;
		// The counters are static, so without this reset they would carry over from the previous
		// test.
		UsbHelperService.alarmCount = 0;
		UsbHelperService.clearCount = 0;
	}

	private static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Every added sensor gets a maximum range of 5; the pocket test's far reading of 5 equals that
	 * range.
	 */
	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensor).setMaximumRange(5f);
		shadowOf(sensorManager).addSensor(sensor);
		return sensor;
	}

	/**
	 * Delivers one reading to every listener registered for this sensor with the shadow
	 * SensorManager.
	 */
	private void sense(Sensor sensor, float... values) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	/** The next started activity that is the warning screen. */
	private Intent nextWarning() {
		// Takes started activities off the shadow's queue until the warning screen turns up,
		// discarding the others; intents taken here are gone for later calls.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (ClearWarningActivity.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("the warning screen was not started");
	}

	private boolean started(Class<?> service) {
		// Takes started services off the queue until one matches, so a second call only sees
		// services started after the first match.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (service.getName().equals(intent.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** Opens the warning screen as the trigger did and lets the unlock countdown run out. */
	private ClearWarningActivity alarm(Intent warning, int protectType) {
		assertEquals(protectType, warning.getIntExtra("protect_type", 0));
		assertTrue(warning.getBooleanExtra("is_worning", false));
		// After one second the countdown shows a digit from 0 to 3 and no warning is stored yet;
		// after three more seconds the vibration pattern, the playing sound, the stored warning
		// and one helper alarm call are expected.
		ClearWarningActivity activity = Robolectric.buildActivity(ClearWarningActivity.class, warning).setup().get();
		idle(1);
		TextView seconds = (TextView) activity.findViewById(R.id.tv_input_password_time);
		assertTrue(seconds.getText().toString(), seconds.getText().toString().matches("[0-3]"));
		assertFalse(config.getBolean("is_warning", false));
		idle(3);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 10, 100, 1000 }, shadowOf(vibrator).getPattern());
		assertTrue(activity.mMediaPlayer.isPlaying());
		assertTrue(config.getBolean("is_warning", false));
		assertEquals(1, UsbHelperService.alarmCount);
		return activity;
	}

	/**
	 * A successful unlock is expected to leave the success toast, the mode key and warning flag
	 * reset, vibration cancelled, the sound stopped, exactly one helper clear call, and the screen
	 * finishing.
	 */
	private void assertCleared(ClearWarningActivity activity, String modeKey) {
		assertEquals(app.getString(R.string.clear_protect_success), ShadowToast.getTextOfLatestToast());
		assertFalse(config.getBolean(modeKey, true));
		assertFalse(config.getBolean("is_warning", true));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
		assertFalse(activity.mMediaPlayer.isPlaying());
		assertEquals(1, UsbHelperService.clearCount);
		assertTrue(activity.isFinishing());
	}

	private HomeMainActivity home() {
		return Robolectric.buildActivity(HomeMainActivity.class).setup().get();
	}

	@Test
	public void staticModeArmsAfterCountdownWarnsOnMoveAndNumberPasswordClears() {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		HomeMainActivity home = home();
		home.findViewById(R.id.btn_static_mode).performClick();
		assertTrue(started(GravitySensorService.class));
		idle(0);
		CharSequence remind = ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow()
				.findViewById(R.id.tv_dialog_info)).getText();
		// The countdown digit is the character just before the marker character; it must be
		// between 0 and 6 and coloured red by a span.
		int digit = remind.toString().indexOf("秒") - 1;
		assertTrue(remind.subSequence(digit, digit + 1).toString().matches("[0-6]"));
		ForegroundColorSpan[] spans = ((Spanned) remind).getSpans(digit, digit + 1, ForegroundColorSpan.class);
		assertEquals(android.graphics.Color.RED, spans[0].getForegroundColor());

		// Seven seconds outlast a countdown that started at 6 or less, so by now the mode flag is
		// stored and the service has been started again.
		idle(7);
		assertTrue(config.getBolean("is_static_mode_open", false));
		assertTrue(started(GravitySensorService.class));
		// The shadow only records start requests, so the service is created and started by hand
		// before readings are sent.
		Robolectric.buildService(GravitySensorService.class).create().startCommand(0, 1);
		// The first reading is the baseline; x then changes by 1.4, past the 0.5 limit that
		// ProtectRulesTest checks, which raises the warning.
		sense(accelerometer, 0.1f, 0.1f, 9.8f);
		sense(accelerometer, 1.5f, 0.1f, 9.8f);

		// 4610 is the protect type expected from static mode.
		ClearWarningActivity activity = alarm(nextWarning(), 4610);
		((PasswordInputView) activity.findViewById(R.id.et_password)).setText("1234");
		assertCleared(activity, "is_static_mode_open");
		// Clearing is also expected to stop the gravity service.
		Intent stopped = shadowOf(activity).getNextStoppedService();
		assertEquals(GravitySensorService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void pocketModeWarnsWhenTakenOutAndPatternClears() {
		Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
		Sensor light = addSensor(Sensor.TYPE_LIGHT);
		ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
		home.get().findViewById(R.id.btn_pocket_mode).performClick();
		assertTrue(started(ProximitySensorService.class));
		// Leaving the home screen during the countdown closes its dialog; the mode is still armed.
		home.pause().stop().destroy();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The countdown still runs out after the home screen is destroyed.
		idle(7);
		assertTrue(config.getBolean("is_pocket_mode_open", false));
		Robolectric.buildService(ProximitySensorService.class).create().startCommand(0, 1);
		// A near reading of 0 followed by a far reading of 5, the maximum range, is the take-out
		// that warns.
		sense(proximity, 0f);
		sense(proximity, 5f);

		// These are changed before alarm() builds the warning screen, so the screen uses the
		// pattern way with the stored pattern 0124.
		config.saveStr("lock_way", "lock_way_pic");
		config.saveStr("pic_password", "0124");
		ClearWarningActivity activity = alarm(nextWarning(), 4612);
		LocusPassWordView pattern = (LocusPassWordView) activity.findViewById(R.id.locuspassordview);
		// Points 0, 1, 3 do not match the stored pattern, so an error toast shows and the alarm
		// keeps playing; 0, 1, 2, 4 matches and clears it.
		PatternDrawing.draw(pattern, 0, 1, 3);
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.mMediaPlayer.isPlaying());
		PatternDrawing.draw(pattern, 0, 1, 2, 4);
		assertCleared(activity, "is_pocket_mode_open");

		// The light sensor service, when started, warns on bright light while pocket mode is on.
		ClearWarningActivity.mHandler = null; // the cleared warning screen has closed
		// With pocket mode stored as on again, a light reading of 300 is expected to start the
		// warning screen and make the light service stop itself.
		config.saveBoolean("is_pocket_mode_open", true);
		ServiceController<LightSensorService> lightService = Robolectric.buildService(LightSensorService.class).create()
				.startCommand(0, 1);
		sense(light, 300f); // taken out into an ordinary room
		assertEquals(4612, nextWarning().getIntExtra("protect_type", 0));
		assertTrue(shadowOf(lightService.get()).isStoppedBySelf());
	}

	/**
	 * Builds a charging-battery broadcast with the given plug type, where 0 means unplugged.
	 */
	private Intent battery(int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
	}

	@Test
	public void usbModeWarnsOnUnplugAndVolumeKeySequenceClears() {
		// The sticky broadcast is kept, so the receiver that the service registers next gets it at
		// registration, and the app reports USB as connected.
		app.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
		ServiceController<PhonetheftService> service = Robolectric.buildService(PhonetheftService.class).create();
		idle(0);
		assertTrue(((PhoneTheftApplication) app).isUSBConnected());
		home().findViewById(R.id.btn_usb_mode).performClick();
		assertTrue(config.getBolean("is_usb_mode_open", false));

		// Unplugging while usb mode is open is expected to start the warning screen.
		app.sendBroadcast(battery(0));
		idle(0);
		// The sequence is stored before alarm() builds the screen. After the presses down, up,
		// down the warning stays; the fourth press, up, completes the stored sequence.
		config.saveStr("physical_password_volume_list", "aba");
		ClearWarningActivity activity = alarm(nextWarning(), 4609);
		// Presses before the sequence do not matter; the saved sequence anywhere in them clears.
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN }) {
			activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertTrue(config.getBolean("is_warning", false));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertCleared(activity, "is_usb_mode_open");

		// Stopping the service lets go of its wake lock and its receivers.
		config.saveBoolean("is_usb_mode_open", true);
		// With the mode open again, the service is given a start command and then destroyed;
		// afterwards the latest wake lock must be released and no receiver left for headset plug.
		service.startCommand(0, 2);
		service.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
	}

	@Test
	public void headsetModeWarnsOnUnplugAndWrongPasswordKeepsTheAlarm() {
		Robolectric.buildService(PhonetheftService.class).create();
		// State 1 marks the headset as plugged in before the mode is armed; the later broadcast
		// with state 0 is the unplug that warns.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle(0);
		home().findViewById(R.id.btn_headsetplug_mode).performClick();
		assertTrue(config.getBolean("is_headset_plug_mode_open", false));

		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle(0);
		ClearWarningActivity activity = alarm(nextWarning(), 4611);
		final PasswordInputView input = (PasswordInputView) activity.findViewById(R.id.et_password);
		input.setText("123"); // set at once: three cells are filled
		final int[] cells = { 0 };
		// This canvas only counts the bitmaps drawn that are the view's password bitmap, one per
		// filled cell.
		input.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				cells[0] += bitmap == input.getPasswordBitmap() ? 1 : 0;
			}
		});
		assertEquals(3, cells[0]);
		// A wrong four-digit entry shows the error toast, keeps the alarm playing and leaves the
		// screen open.
		input.setText("9999");
		assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.mMediaPlayer.isPlaying());
		assertFalse(activity.isFinishing());
		input.setText("1234");
		assertCleared(activity, "is_headset_plug_mode_open");

		// A warning screen closed during its countdown raises no alarm later.
		ActivityController<ClearWarningActivity> closed = Robolectric.buildActivity(ClearWarningActivity.class,
				new Intent(app, ClearWarningActivity.class).putExtra("is_worning", true)).setup();
		idle(1);
		closed.pause().stop().destroy();
		idle(4);
		assertFalse(config.getBolean("is_warning", false));
	}
}
