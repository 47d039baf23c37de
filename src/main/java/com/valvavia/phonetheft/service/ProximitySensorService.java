/*
 * Service that keeps the CPU awake while pocket mode runs and forwards proximity-sensor warnings
 * to the alarm screen. onCreate takes a partial wake lock, builds a ProximitySensor with this
 * service as its warning listener, and marks the service started on the application.
 * onStartCommand registers the sensor listener only while the application's start flag is set,
 * then clears that flag. onDestroy unregisters the sensor and releases the lock.
 */
package com.valvavia.phonetheft.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.valvavia.listener.OnWarningListener;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.home.ClearWarningActivity;
import com.valvavia.phonetheft.home.ProtectMode;
import com.valvavia.phonetheft.home.ProximitySensor;

public class ProximitySensorService extends Service implements OnWarningListener{

	private PowerManager.WakeLock mWakeLock;
	
	private ProximitySensor mProximitySensor;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("ProximitySensorService onCreate");
		// The lock is taken at creation, so it is held for the whole life of the service until
		// onDestroy or the release at the end.
		acquireWakeLock(getBaseContext());
		mProximitySensor = new ProximitySensor(getApplicationContext());
		mProximitySensor.setOnWarningListener(this);
		((PhoneTheftApplication)getApplication()).setProximitySensorServiceStart(true);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The flag is consumed here: it is reset to false after every start request. Only the
		// first start after something sets it registers the sensor; later starts leave the
		// registration as it is.
		boolean isStart = ((PhoneTheftApplication)getApplication()).isServiceStart();
		if(isStart) {
			System.out.println("注册口袋模式事件");
			mProximitySensor.registSensorListener();
		}
		((PhoneTheftApplication)getApplication()).setServiceStart(false);
		// Returns whatever start mode the base Service implementation gives.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mProximitySensor is built in onCreate, so it is non-null here.
		mProximitySensor.unregisterSensorListener();
		releaseWakeLock();
		System.out.println("proximity service ondestory");
	}

	@Override
	public void onWarning() {
		// When the alarm screen is already alive, it is only messaged and the service keeps
		// running with the sensor registered.
		if (ClearWarningActivity.mHandler != null) {
			// 口袋模式报警消息
			Message msg = ClearWarningActivity.mHandler
					.obtainMessage(ClearWarningActivity.POCKET_SENSOR_WARNING);
			ClearWarningActivity.mHandler.sendMessage(msg);
		} else {
			Intent intent_warning = new Intent(getBaseContext(),
					ClearWarningActivity.class);
			intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
			intent_warning.putExtra(ClearWarningActivity.IS_NEW_TASK, true);
			intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.POCKET_MODE);
			getBaseContext().startActivity(intent_warning);
			// On the launch path the service stops itself, and the resulting onDestroy unregisters
			// the sensor and releases the wake lock.
			stopSelf();
		}
	}

	/**
	 * 获取唤醒锁，保持CPU运行
	 * 
	 * @param context
	 *            应用程序上下文
	 */
	private void acquireWakeLock(Context context) {
		if (mWakeLock == null) {
			System.out.println("获得屏幕锁");
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.ON_AFTER_RELEASE|PowerManager.PARTIAL_WAKE_LOCK, getClass()
							.getCanonicalName());
			mWakeLock.acquire();
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// The lock is released only if still held, and the field is cleared so a new service
		// instance starts clean.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			System.out.println("释放屏幕锁");
			mWakeLock.release();
			mWakeLock = null;
		}
	}

}
