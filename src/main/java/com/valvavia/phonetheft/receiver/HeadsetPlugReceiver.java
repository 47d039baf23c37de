/*
 * Reacts to headset plug broadcasts. A state extra of 1 means a headset is in; any other value, or
 * a missing extra, means it is out. A registered listener gets the new state, plus a warning call
 * when the headset is removed while the is_headset_plug_mode_open setting is on.
 */
package com.valvavia.phonetheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvavia.manager.ConfigManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	private OnHeadsetPlugChangeListener mHeadsetPlugChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("HeadsetPlugReceiver");
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			int state = intent.getIntExtra("state", 0);
			boolean isHeadsetConnected = false;
			if (state == 1) {
				System.out.println("耳机插入");
				isHeadsetConnected = true;
			} else {
				System.out.println("耳机没有插入");
			}
			if (null != mHeadsetPlugChangeListener) {
				mHeadsetPlugChangeListener.onHeadsetConnected(isHeadsetConnected);
			}
			
			boolean isHeadsetModeOpen = ConfigManager.getInstance().getBolean(
					"is_headset_plug_mode_open", false);
			if(!isHeadsetConnected && isHeadsetModeOpen){
				if(null != mHeadsetPlugChangeListener){
					mHeadsetPlugChangeListener.onHeadsetWarning();
				}
			}
		}
	}
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnHeadsetPlugChangeListener(OnHeadsetPlugChangeListener headsetPlugChangeListener){
		this.mHeadsetPlugChangeListener = headsetPlugChangeListener;
	}
	
	public interface OnHeadsetPlugChangeListener{
		void onHeadsetConnected(boolean isConnected);
		void onHeadsetWarning();
	}
}
