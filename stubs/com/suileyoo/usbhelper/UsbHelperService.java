package com.suileyoo.usbhelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the companion USB helper app, which is not rebuilt here: its service only logs the
 * alarm calls. Only the tests hand its binder to ClearWarningActivity's binding; the start class
 * does not.
 */
public class UsbHelperService extends Service {

	public static int alarmCount;
	public static int clearCount;

	private final ServiceInterface.Stub mBinder = new ServiceInterface.Stub() {
		@Override
		public void alarmPc() {
			alarmCount++;
			Log.i("UsbHelperService", "alarmPc");
		}

		@Override
		public void clearAlarm() {
			clearCount++;
			Log.i("UsbHelperService", "clearAlarm");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
