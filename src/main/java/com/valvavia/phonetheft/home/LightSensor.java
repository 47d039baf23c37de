/*
 * Listens to the light sensor and calls the warning listener once ambient light goes above 100
 * lux, for example when the phone is taken from a dark place. After warning it unregisters itself,
 * so it reports only once per registration. Bright readings that arrive while no listener is set
 * are only printed.
 */
package com.valvavia.phonetheft.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valvavia.listener.OnWarningListener;

/**
 * 光线传感器
 */
public class LightSensor implements SensorEventListener {

	/**
	 * 光线传感器触发值,当数值超过这个临界值就报警
	 */
	private static final float POCKET_LIGHT = 100f;

	/**
	 * Sensor管理器
	 */
	private SensorManager mSensorManager;

	/**
	 * 光线Sensor
	 */
	private Sensor mLightSensor;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 报警回调
	 */
	private OnWarningListener mOnWarningListener;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public LightSensor(Context context) {
		// 获取Sensor服务
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取光线Sensor设备
		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		mContext = context;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			float[] values = event.values;
			System.out.println("光线传感器：" + values[0]);
			// values[0] is ambient light in lux; only readings strictly above 100 warn.
			if (values[0] > POCKET_LIGHT) {
				// With no listener, a bright reading only logs and the sensor stays registered, so
				// every later reading is still checked.
				if (mOnWarningListener != null) {
					mOnWarningListener.onWarning();
					System.out.println("光线传感器开始报警");
					//一旦报警就注销当前的监听器，防止一直监听
					unregisterSensorListener();
				}else {
					System.out.println("mOnWarningListener == null");
				}
			}
		}
	}

	/**
	 * 注册光线传感器监听
	 */
	public void registSensorListener() {
		// No state is kept between readings, so after registering again the first bright reading
		// warns at once.
		mSensorManager.registerListener(this, mLightSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 注销光线传感器监听
	 */
	public void unregisterSensorListener() {
		// Unregisters this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 提供接口供外界调用
	 * 
	 * @param listener
	 */
	public void setOnWarningListener(OnWarningListener listener) {
		mOnWarningListener = listener;
	}
}
