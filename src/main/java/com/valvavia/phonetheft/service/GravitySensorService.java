/*
 * Holds a partial wake lock for the whole life of the service and runs static-mode detection
 * through GravitySensor, which reports back through onWarning. The listener is registered on a
 * start only when the application's service-start flag is set, and the flag is then cleared. Later
 * starts therefore register nothing until something sets the flag again. A warning is forwarded to
 * the warning screen, or that screen is launched. Destroying the service unregisters the sensor
 * and releases the lock.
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
import com.valvavia.phonetheft.home.GravitySensor;

public class GravitySensorService extends Service implements OnWarningListener {
	private GravitySensor mGravitySensor;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		acquireWakeLock(getBaseContext());
		mGravitySensor = new GravitySensor(getApplicationContext());
		mGravitySensor.setOnWarningListener(this);
		((PhoneTheftApplication)getApplication()).setGravitySensorServiceStart(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag is one-shot: it is reset to false after every start command, whatever its value
		// was.
		boolean isStart = ((PhoneTheftApplication)getApplication()).isServiceStart();
		if(isStart){
			System.out.println("注册静止模式事件");
			mGravitySensor.registSensorListener();
		}
		((PhoneTheftApplication)getApplication()).setServiceStart(false);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mGravitySensor.unregisterSensorListener();
		releaseWakeLock();
	}
	
	@Override
	public void onWarning() {
		 // With the warning screen alive, post GRAVITY_SENSOR_WARNING. Otherwise launch it as a new
		 // task in static mode and stop this service.
		 if(null != ClearWarningActivity.mHandler){
				Message message = ClearWarningActivity.mHandler.obtainMessage(ClearWarningActivity.GRAVITY_SENSOR_WARNING);
				ClearWarningActivity.mHandler.sendMessage(message);
			}else{
				//显示警告信息框
				Intent intent_warning = new Intent(getBaseContext(), ClearWarningActivity.class);
		    	intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
		    	intent_warning.putExtra(ClearWarningActivity.IS_NEW_TASK, true);
		    	intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.STATIC_MODE);
		    	getBaseContext().startActivity(intent_warning);
		    	// Stops only on the launch path; while the screen's handler exists, the service
		    	// keeps listening.
		    	stopSelf();
			}
	}

	// 获得WakeLock，
	private void acquireWakeLock(Context context) {
		// The null check means this instance creates and acquires at most one lock.
		if (mWakeLock == null) {
			System.out.println("获得屏幕锁");
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, getClass()
							.getCanonicalName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// The isHeld check skips releasing a lock that is no longer held. Setting the field to
		// null lets a later acquire create a fresh lock.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			System.out.println("释放屏幕锁");
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
