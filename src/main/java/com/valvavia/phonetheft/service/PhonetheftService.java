/*
 * Background service that watches the battery and headset-plug broadcasts and turns a receiver's
 * warning callback into the alarm screen. onCreate registers both receivers with this service as
 * their listener. onStart reads two config flags and takes a partial wake lock if either
 * protection mode is on. Connect callbacks record the state on the application object. Warning
 * callbacks release the lock, then either post a message to a live ClearWarningActivity handler or
 * launch that activity in a new task. onDestroy unregisters both receivers and drops the lock.
 */
package com.valvavia.phonetheft.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.home.ClearWarningActivity;
import com.valvavia.phonetheft.home.ProtectMode;
import com.valvavia.phonetheft.receiver.BatteryStateReceiver;
import com.valvavia.phonetheft.receiver.HeadsetPlugReceiver;

public class PhonetheftService extends Service implements
		BatteryStateReceiver.OnUSBChangeListener,
		HeadsetPlugReceiver.OnHeadsetPlugChangeListener {

	/**
	 * Non-null once acquireWakeLock has run; it is set back to null only when a held lock is
	 * released.
	 */
	private PowerManager.WakeLock mWakeLock;

	private BatteryStateReceiver mBatteryStateReceiver;

	private HeadsetPlugReceiver mHeadsetPlugReceiver;

	@Override
	public IBinder onBind(Intent intent) {

		// The service is only started, never bound, so binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter_batterystates;
		filter_batterystates = new IntentFilter();
		// Priority matters only for ordered broadcasts. Battery changes are sticky, so registering
		// also delivers the last battery status right away.
		filter_batterystates.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		mBatteryStateReceiver = new BatteryStateReceiver();
		// The listener is set before registerReceiver so that the immediate sticky delivery
		// already reaches this service.
		mBatteryStateReceiver.setOnUSBChangeListener(this);
		filter_batterystates
				.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBatteryStateReceiver, filter_batterystates);

		IntentFilter filter_headsetplug = new IntentFilter();
		filter_headsetplug.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter_headsetplug.addAction(Intent.ACTION_HEADSET_PLUG);
		mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		mHeadsetPlugReceiver.setOnHeadsetPlugChangeListener(this);
		// Headset plug broadcasts are sticky as well, so the current plug state arrives as soon as
		// this registration completes.
		registerReceiver(mHeadsetPlugReceiver, filter_headsetplug);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// This runs on every start request. Both flags default to false when unset, in which case
		// no lock is taken.
		ConfigManager configManager = ConfigManager.getInstance();
		boolean isUsbModeOpen = configManager.getBolean(
				"is_usb_mode_open", false);
		boolean isHeadsetModeOpen = configManager.getBolean(
				"is_headset_plug_mode_open", false);
		if (isUsbModeOpen || isHeadsetModeOpen) {
			// Repeated starts do not stack locks, because acquireWakeLock skips when a lock object
			// already exists.
			acquireWakeLock(getBaseContext());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in onCreate. Unregistering one that is not registered
		// would throw IllegalArgumentException.
		unregisterReceiver(mBatteryStateReceiver);
		unregisterReceiver(mHeadsetPlugReceiver);
		releaseWakeLock();
	}

	/**
	 * 获取唤醒锁，保持CPU运行
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	private void acquireWakeLock(Context context) {
		// The null check keeps a single lock per service; a second call while one exists does
		// nothing.
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// The partial lock keeps the CPU running while the screen is off.
			mWakeLock = powerManager.newWakeLock(
					PowerManager.ON_AFTER_RELEASE
							| PowerManager.PARTIAL_WAKE_LOCK, getClass()
							.getCanonicalName());
			mWakeLock.acquire();
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// The lock is released only if still held. Clearing the field afterwards lets a later
		// onStart acquire a fresh one.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Stores the USB state and marks the service as started on the application object, where other
	 * code can read both.
	 */
	@Override
	public void onUSBConnect(boolean isConnectUsb) {
		((PhoneTheftApplication) getApplicationContext())
				.setUSBConnected(isConnectUsb);
		((PhoneTheftApplication) getApplicationContext())
				.setPhonetheftServiceStart(true);
	}

	@Override
	public void onUSBModeWarning() {
		// The lock is dropped before raising the alarm and is not taken again until the next
		// onStart.
		releaseWakeLock();
		// A non-null static handler means a ClearWarningActivity is alive, so it is told by
		// message instead of being started again.
		if (ClearWarningActivity.mHandler != null) {
			// USB模式报警消息
			Message msg = ClearWarningActivity.mHandler
					.obtainMessage(ClearWarningActivity.USB_OUT);
			ClearWarningActivity.mHandler.sendMessage(msg);
		} else {
			Intent intent_warning = new Intent(this,
					ClearWarningActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
			intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
			intent_warning.putExtra(ClearWarningActivity.IS_NEW_TASK, true);
			// The extras mark this launch as a warning opened in a new task, with USB as the
			// protection type the activity shows.
			intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.USB_MODE);
			getBaseContext().startActivity(intent_warning);
		}
	}

	@Override
	public void onHeadsetConnected(boolean isconnected) {
		((PhoneTheftApplication) getApplicationContext())
				.setHeadsetConnected(isconnected);
		((PhoneTheftApplication) getApplicationContext())
				.setPhonetheftServiceStart(true);
	}

	@Override
	public void onHeadsetWarning() {
		// Same path as the USB warning, but with HEADSET_OUT as the message code and HEADSET_MODE
		// as the protection type.
		releaseWakeLock();
		if (ClearWarningActivity.mHandler != null) {
			// 耳机模式报警消息
			Message msg = ClearWarningActivity.mHandler
					.obtainMessage(ClearWarningActivity.HEADSET_OUT);
			ClearWarningActivity.mHandler.sendMessage(msg);
		} else {
			Intent intent_warning = new Intent(this,
					ClearWarningActivity.class);
			intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
			intent_warning.putExtra(ClearWarningActivity.IS_NEW_TASK, true);
			intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.HEADSET_MODE);
			getBaseContext().startActivity(intent_warning);
		}

	}
}
