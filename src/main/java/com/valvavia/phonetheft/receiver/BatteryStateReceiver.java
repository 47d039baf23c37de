/*
 * Turns battery-changed broadcasts into power-plug events. Every status value goes through the
 * same branch, which treats a plugged value of 0 as disconnected and anything else, including the
 * -1 default for a missing extra, as connected. A registered listener is told the connection
 * state. It also gets a mode warning when power is disconnected while the is_usb_mode_open setting
 * is on.
 */
package com.valvavia.phonetheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.valvavia.manager.ConfigManager;

/**
 * BatteryManager 状态
 *  	该属性的值为一个整数，用来表示充电状态，具体有如下几个值： BATTERY_STATUS_CHARGING   表示电池正在充电 BATTERY_STATUS_DISCHARGING   表示电池正在放电（通过电池对外输出电） BATTERY_STATUS_FULL   表示电池已经处于满电状态 BATTERY_STATUS_NOT_CHARGING   表示电池不在充电状态 BATTERY_STATUS_UNKNOWN     表示电池状态未知
 *  plugged 该属性表示设备的充电方法，具体有如下几个值 BATTERY_PLUGGED_AC   表示使用交流电方式充电 BATTERY_PLUGGED_USB   表示使用USB方式充电
 */
public class BatteryStateReceiver extends BroadcastReceiver {
	/**
	 * Set by whoever registers this receiver. While it is null the broadcast is still read, but
	 * nobody is notified.
	 */
	private OnUSBChangeListener mOnUsbChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			switch (status) {
			default:
				// 判断是否接通USB
				boolean isUsbConnect = true;
				if (plugged == 0) {
					isUsbConnect = false;
				} else {
					isUsbConnect = true;
				}
					
				if (null != mOnUsbChangeListener) {
					mOnUsbChangeListener.onUSBConnect(isUsbConnect);
				}
				
				boolean isUsbModeOpen = ConfigManager.getInstance().getBolean(
						"is_usb_mode_open", false);
				if (!isUsbConnect && isUsbModeOpen) {
					if (null != mOnUsbChangeListener) {
						mOnUsbChangeListener.onUSBModeWarning();
					}
				}
				break;
			}

		}
	}

	public void setOnUSBChangeListener(OnUSBChangeListener onUsbChangeListener) {
		this.mOnUsbChangeListener = onUsbChangeListener;
	}

	public interface OnUSBChangeListener {
		void onUSBConnect(boolean isConnected);

		void onUSBModeWarning();
	}
}
