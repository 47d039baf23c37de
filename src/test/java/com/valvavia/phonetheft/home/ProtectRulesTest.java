/*
 * Checks each mode's trigger rule on its own. These are the gravity sensor's per-axis limits
 * against its first reading, the proximity sensor's near-then-far rule, and the battery and
 * headset receivers that warn only while their mode flag is on. The home screen's refusal to arm a
 * second mode, or to arm without a password, is checked as well. Readings go straight into each
 * listener's onSensorChanged, and the shared listener records every warning in one list.
 */
package com.valvavia.phonetheft.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.valvavia.listener.OnWarningListener;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.receiver.BatteryStateReceiver;
import com.valvavia.phonetheft.receiver.HeadsetPlugReceiver;
import com.valvavia.suileyoo.phonetheft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConfigManager config = ConfigManager.getInstance();
	/**
	 * Gets one entry per onWarning call on the shared listener.
	 */
	private final List<String> warnings = new ArrayList<String>();
	private final OnWarningListener listener = new OnWarningListener() {
		@Override
		public void onWarning() {
			warnings.add("warning");
		}
	};

	/**
	 * Builds a sensor of the given type with maximum range 5 and calls the listener directly,
	 * without going through SensorManager.
	 */
	private static void sense(SensorEventListener sensor, int type, float... values) {
		Sensor device = ShadowSensor.newInstance(type);
		shadowOf(device).setMaximumRange(5f);
		sensor.onSensorChanged(SensorEventBuilder.newBuilder(device, values).build());
	}

	@Test
	public void gravitySensorTakesTheFirstReadingAsBaselineAndWarnsPastAnAxisLimit() {
		GravitySensor sensor = new GravitySensor(app);
		sensor.setOnWarningListener(listener);
		sense(sensor, Sensor.TYPE_ACCELEROMETER, 3f, 3f, 9.8f); // first reading: the baseline, not compared with 0
		sense(sensor, Sensor.TYPE_ACCELEROMETER, 3.4f, 3.4f, 12.7f); // each axis within its limit (0.5, 0.5, 3)
		sense(sensor, Sensor.TYPE_ACCELEROMETER, 3f, 3f, 9.8f);
		assertEquals(0, warnings.size());
		sense(sensor, Sensor.TYPE_ACCELEROMETER, 3f, 3.6f, 9.8f); // y changes by 0.6
		assertEquals(1, warnings.size());
	}

	@Test
	public void proximitySensorWarnsOnlyWhenFarFollowsNear() {
		// The shadow SensorManager is given a proximity sensor with range 5 before ProximitySensor
		// is built.
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensorManager).addSensor(proximity);
		ProximitySensor sensor = new ProximitySensor(app);
		sensor.setOnWarningListener(listener);
		sense(sensor, Sensor.TYPE_PROXIMITY, 5f); // far when armed: skipped
		sense(sensor, Sensor.TYPE_PROXIMITY, 0f);
		sense(sensor, Sensor.TYPE_PROXIMITY, 3f); // still within range
		assertEquals(0, warnings.size());
		// Only the reading of 5, the maximum range, arriving after a near reading, warns.
		sense(sensor, Sensor.TYPE_PROXIMITY, 5f);
		assertEquals(1, warnings.size());
		sensor.registSensorListener(); // armed again: far is skipped again
		sense(sensor, Sensor.TYPE_PROXIMITY, 5f);
		assertEquals(1, warnings.size());
	}

	@Test
	public void receiversWarnOnUnplugOnlyWhileTheirModeIsOn() {
		final List<String> events = new ArrayList<String>();
		BatteryStateReceiver battery = new BatteryStateReceiver();
		battery.setOnUSBChangeListener(new BatteryStateReceiver.OnUSBChangeListener() {
			public void onUSBConnect(boolean connected) {
				events.add("usb " + connected);
			}

			public void onUSBModeWarning() {
				events.add("usb warning");
			}
		});
		HeadsetPlugReceiver headset = new HeadsetPlugReceiver();
		headset.setOnHeadsetPlugChangeListener(new HeadsetPlugReceiver.OnHeadsetPlugChangeListener() {
			public void onHeadsetConnected(boolean connected) {
				events.add("headset " + connected);
			}

			public void onHeadsetWarning() {
				events.add("headset warning");
			}
		});
		// Plug value 0 and headset state 0 both mean unplugged.
		Intent unplugged = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0);
		Intent headsetOut = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
		// With both mode flags off, each receiver only reports the disconnect; once the flags are
		// on, each also reports a warning right after the disconnect, which gives the order in the
		// expected list.
		battery.onReceive(app, unplugged);
		headset.onReceive(app, headsetOut);
		config.saveBoolean("is_usb_mode_open", true);
		config.saveBoolean("is_headset_plug_mode_open", true);
		battery.onReceive(app, unplugged);
		headset.onReceive(app, headsetOut);
		assertEquals("[usb false, headset false, usb false, usb warning, headset false, headset warning]", events.toString());

		// The manifest's USB_STATE receiver warns the same way.
		ClearWarningActivity.mHandler = null;
		// A USB_STATE broadcast with connected set to false, sent to the receiver declared in the
		// manifest, is expected to start the warning screen with 4609, the usb type.
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
		shadowOf(Looper.getMainLooper()).idle();
		Intent warning = shadowOf(app).getNextStartedActivity();
		assertEquals(ClearWarningActivity.class.getName(), warning.getComponent().getClassName());
		assertEquals(4609, warning.getIntExtra("protect_type", 0));
	}

	/**
	 * Reads the message view inside the most recent dialog.
	 */
	private String latestDialogMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_dialog_info))
				.getText().toString();
	}

	@Test
	public void onlyOneModeAtATime() {
		config.saveBoolean("is_set_password", true);
		HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		home.findViewById(R.id.btn_static_mode).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the countdown's first tick
		// A second click during the countdown gives the wait toast, and a click on another mode
		// gives the one-mode reminder dialog.
		home.findViewById(R.id.btn_static_mode).performClick();
		assertEquals(app.getString(R.string.clear_protect_wait), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_pocket_mode).performClick();
		assertEquals(app.getString(R.string.one_mode_support_remind), latestDialogMessage());

		// With the static flag cleared and usb stored as open, the headset button also gets the
		// reminder, so an open mode stored in config blocks the other modes too.
		config.saveBoolean("is_static_mode_open", false);
		home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
		config.saveBoolean("is_usb_mode_open", true);
		home.findViewById(R.id.btn_headsetplug_mode).performClick();
		assertEquals(app.getString(R.string.one_mode_support_remind), latestDialogMessage());
		config.saveBoolean("is_usb_mode_open", false);
		// With no mode open but no password set, the pocket button asks for a password and leaves
		// pocket mode off.
		config.saveBoolean("is_set_password", false);
		home.findViewById(R.id.btn_pocket_mode).performClick();
		assertEquals(app.getString(R.string.open_mode_info_set_password), latestDialogMessage());
		assertFalse(config.getBolean("is_pocket_mode_open", false));
		assertTrue(warnings.isEmpty());
	}
}
