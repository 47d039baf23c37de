/*
 * Handles the USB state broadcast. It records the connection state on the application object. When
 * USB is unplugged while the is_usb_mode_open setting is on, it raises the warning through
 * ClearWarningActivity. The warning either goes to that activity's static handler or starts the
 * activity with USB mode as the protect type.
 */
package com.valvavia.phonetheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.home.ClearWarningActivity;
import com.valvavia.phonetheft.home.ProtectMode;

public class UsbStateReceiver extends BroadcastReceiver {
	/**
	 * Action string of the USB state broadcast, which carries the boolean "connected" extra read
	 * below.
	 */
	public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
	public static final String EXTRA_USB_CONNECTED = "connected";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_USB_STATE)) {
			// A missing extra reads as false, so the code then acts as if USB had been unplugged.
			boolean isUsbConnected = intent.getExtras()
					.getBoolean(EXTRA_USB_CONNECTED);
			 ((PhoneTheftApplication)context.getApplicationContext()).setUSBConnected(isUsbConnected);
			 ConfigManager configManager = ConfigManager.getInstance();
			 boolean isUsbModeOpen = configManager.getBolean("is_usb_mode_open", false);
			 if(!isUsbConnected && isUsbModeOpen){
				 // If the warning screen is alive, its handler gets USB_OUT. Otherwise the
				 // warning flag is saved and the screen is launched. NEW_TASK is required because
				 // a receiver context is not an activity.
				 if(null != ClearWarningActivity.mHandler){
						Message message = ClearWarningActivity.mHandler.obtainMessage(ClearWarningActivity.USB_OUT);
						ClearWarningActivity.mHandler.sendMessage(message);
					}else{
						//显示警告信息框
						configManager.saveBoolean("is_warning", true);
						Intent intent_warning = new Intent(context, ClearWarningActivity.class);
				    	intent_warning.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	intent_warning.putExtra(ClearWarningActivity.IS_WORNING, true);
				    	intent_warning.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.USB_MODE);
				    	context.startActivity(intent_warning);
					}
			 }
		}
	}
}
