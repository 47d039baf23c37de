/*
 * Listens to the proximity sensor and calls the warning listener when something that was near
 * moves away. Readings at or above the sensor's maximum range count as far. After registering, far
 * readings are ignored until the first near one; only far readings after that can warn. After a
 * warning the class unregisters itself, and registering again restarts the wait for a near
 * reading.
 */
package com.valvavia.phonetheft.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.valvavia.listener.OnWarningListener;

/**
 * 距离传感器
 *
 *         1、在通话的时候，距离传感器可以用来检察屏幕是否需要点亮或者熄灭。
 *         2、在设置一些特定的中断处理，比如Flip to Mute，或者锁屏的时候可以使用Proximity Sensor。
 *         3、在播放视频时，也可以使用Proximity Sensor来控制播放，比如离远了自动暂停，靠近了又重新播放。
 *         
 *注意：读取Proximity Sensor的感应值时，Sensor返回的是一个距离，我们并不知道具体这个距离是多少厘米。
 *但是系统会帮我们设置一个阈值maximumRange，很明显maximumRange就是表示手机的远近的最大值，
 *当感应值 distance = maximumRange 时，系统认定为此时的手机为离开红外传感范围；否则系统就会认定当前手机已经靠近物体。
 */
public class ProximitySensor implements SensorEventListener {

	/**
	 * 距离阈值
	 */
	private static final float DISTANCE = 5.0f;

	/**
	 * Sensor管理器
	 */
	private SensorManager mSensorManager;

	/**
	 * 距离传感器Sensor
	 */
	private Sensor mProximitySensor;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 是否是第一次启动
	 */
	private boolean mFirstStart = true;
	
	/**
	 * 报警回调
	 */
	private OnWarningListener mOnWarningListener;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public ProximitySensor(Context context) {
		// 获取Sensor服务
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取距离Sensor设备
		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		mContext = context;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			float value = event.values[0];
			// 启动后处于远离状态的回调跳过，直到首次出现靠近，防止启动时误触发报警
			if (!mFirstStart || value < mProximitySensor.getMaximumRange()) {
				// Example: with a maximum range of 5, readings of 5 and 5 are skipped and 0 clears
				// the flag, so the next 5 warns. Once the flag is cleared, every reading reaches
				// the check below.
				mFirstStart = false;
				System.out.println("距离感应器：" +value+"    mProximitySensor.getMaximumRange():"+mProximitySensor.getMaximumRange());
				// Many proximity sensors report only two values, near and the maximum range, so
				// far is tested with >= rather than an exact distance.
				if(value>=mProximitySensor.getMaximumRange()){
					Log.i("test", "远离");
					// With no listener, a far reading only logs and the sensor stays registered,
					// so each later far reading repeats the check.
					if (mOnWarningListener != null) {
						System.out.println("距离传感器开始报警" +value);
						mOnWarningListener.onWarning();
						unregisterSensorListener();
					}
				}
			}
		}
	}

	/**
	 * 注册距离传感器监听
	 */
	public void registSensorListener() {
		// Each registration skips far readings again until the first near one.
		mFirstStart = true;
		mSensorManager.registerListener(this, mProximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 注销距离传感器监听
	 */
	public void unregisterSensorListener() {
		// mFirstStart is left unchanged here; only the next registSensorListener call resets it.
		mSensorManager.unregisterListener(this);
	}

	/**
	 * 提供接口供外界调用
	 * 
	 * @param listener
	 */
	public void setOnWarningListener(OnWarningListener listener) {
		// The listener can be set before or after registering; readings that arrive while it is
		// null cause no warning.
		mOnWarningListener = listener;
	}
}
