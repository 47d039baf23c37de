/*
 * Process-wide Application that sets up ConfigManager and the SuiLeYoo and MobclickAgent analytics
 * before any activity runs. It also holds in-memory flags for which services are running and
 * whether USB or a headset is connected. The flags are plain fields with getters and setters,
 * start false and are not persisted, so they reset whenever the process restarts.
 */
package com.valvavia.phonetheft;

import android.app.Application;

import com.android.suileyoo.opensdk.count.SuiLeYoo;
import com.valvavia.manager.ConfigManager;
import com.umeng.analytics.MobclickAgent;

public class PhoneTheftApplication extends Application {

    private boolean mStartService = false;
    private boolean mUSBConnected = false;
    private boolean mPhonetheftServiceStart = false;
    private boolean mGravitySensorServiceStart = false;
    private boolean mProximitySensorServiceStart = false;
    private boolean mIsHeadsetConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // ConfigManager.init runs first in onCreate, so it is done before any activity's onCreate
        // reads settings through ConfigManager.getInstance, as ClearWarningActivity does.
        ConfigManager.init(this);

        // SuiLeYoo is initialized with the application context before start, activity and
        // retention are called, and that order is kept here.
        SuiLeYoo.init(getApplicationContext(),true);
        SuiLeYoo.start();
        SuiLeYoo.activity();
        SuiLeYoo.retention();

        // With automatic activity tracking off, each activity has to report itself through
        // MobclickAgent.onResume and onPause, as ClearWarningActivity does.
        MobclickAgent.openActivityDurationTrack(false); //禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.setDebugMode(true);
        // SDK在统计Fragment时，需要关闭Activity自带的页面统计，
        // 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。
        MobclickAgent.updateOnlineConfig(this); //在线参数配置
    }
    
	//保存服务是否启动
	public void setServiceStart(boolean isStart){
		mStartService = isStart;
	}
	
	public boolean isServiceStart(){
		return mStartService;
	}	
	
	//是否链接USB
	public void setUSBConnected(boolean isConneted){
		mUSBConnected = isConneted;
	}
	
	public boolean isUSBConnected(){
		return mUSBConnected;
	}
	public boolean isHeadsetConnected(){
		return mIsHeadsetConnected;
	}	
	public void setHeadsetConnected(boolean isConneted){
		mIsHeadsetConnected = isConneted;
	}
	
	//保存PhonetheftService是否启动
	public void setPhonetheftServiceStart(boolean isStart){
		mPhonetheftServiceStart = isStart;
	}
	
	public boolean isPhonetheftServiceStart(){
		return mPhonetheftServiceStart;
	}	
	//保存重力传感器服务是否启动
	public void setGravitySensorServiceStart(boolean isStart){
		mGravitySensorServiceStart = isStart;
	}	
	public boolean isGravitySensorServiceStart(){
		return mGravitySensorServiceStart;
	}

	//保存距离传感器服务是否启动
	public void setProximitySensorServiceStart(boolean isStart){
		mProximitySensorServiceStart = isStart;
	}
	public boolean isProximitySensorServiceStart(){
		return mProximitySensorServiceStart;
	}

	@Override
	public void onTerminate() {
		// Pairs with the SuiLeYoo.start call made in onCreate.
		SuiLeYoo.finish();
		super.onTerminate();
	}

}
