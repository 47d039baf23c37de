/*
 * Runs pocket-mode detection with LightSensor while holding a partial wake lock, and sends its
 * warnings to the warning screen. Each start registers the light listener when the
 * is_pocket_mode_open setting is on. A screen-off broadcast re-registers the listener under the
 * same setting. onDestroy undoes what onCreate set up: it unregisters the screen receiver and the
 * sensor listener and releases the wake lock.
 */
package com.valvavia.phonetheft.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.valvavia.listener.OnWarningListener;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.home.ClearWarningActivity;
import com.valvavia.phonetheft.home.ProtectMode;
import com.valvavia.phonetheft.home.LightSensor;

public class LightSensorService extends Service implements OnWarningListener {
	private LightSensor mLightSensor;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		acquireWakeLock(getBaseContext());
		mLightSensor = new LightSensor(getApplicationContext());
		mLightSensor.setOnWarningListener(this);
		// Screen-on is also delivered, but the receiver acts only on screen-off.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReciver, filter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The setting is read on every start. A start after the mode is switched off registers
		// nothing, and it leaves any earlier registration in place.
		boolean isPocketModeOpen = ConfigManager.getInstance().getBolean("is_pocket_mode_open", false);
			if(isPocketModeOpen){
				System.out.println("注册口袋模式事件");
				mLightSensor.registSensorListener();
			}
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it is active for exactly as long as
	 * the service.
	 */
	public BroadcastReceiver mScreenOffReciver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 熄屏时重新注册口袋模式的光线传感器监听
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				boolean isPocketModeOpen = ConfigManager.getInstance().getBolean("is_pocket_mode_open", false);
				if(isPocketModeOpen){
					System.out.println("注册口袋模式事件");
					// Unregisters before registering again, so each screen-off begins from a new
					// registration.
					mLightSensor.unregisterSensorListener();
					mLightSensor.registSensorListener();
				}
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenOffReciver);
		mLightSensor.unregisterSensorListener();
		releaseWakeLock();
		System.out.println("light service ondestory");
	}

	@Override
	public void onWarning() {
		// With the warning screen alive, post POCKET_SENSOR_WARNING. Otherwise launch it as a new
		// task in pocket mode.
		if(null != ClearWarningActivity.mHandler){
			Message message = ClearWarningActivity.mHandler.obtainMessage(ClearWarningActivity.POCKET_SENSOR_WARNING);
			ClearWarningActivity.mHandler.sendMessage(message);
		}else{
			//显示警告信息框
			Intent intent_warning = new Intent(getBaseContext(), ClearWarningActivity.class);
	    	intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
	    	intent_warning.putExtra(ClearWarningActivity.IS_NEW_TASK, true);
	    	intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.POCKET_MODE);
	    	getBaseContext().startActivity(intent_warning);
				// The service stops only when it launches the warning screen itself; while the
				// screen's handler exists, pocket detection keeps running.
				stopSelf();
		}
	}

	// 获得WakeLock，
	private void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			System.out.println("获得屏幕锁");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass()
							.getCanonicalName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// The check lets this run when no lock is held. Setting the field to null lets a later
		// acquire create a new lock.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			System.out.println("释放屏幕锁");
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
