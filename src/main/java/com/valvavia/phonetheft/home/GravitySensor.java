/*
 * Watches the accelerometer and calls the warning listener once the phone moves. Each reading is
 * compared, axis by axis, with the last kept reading. A jump larger than that axis's threshold
 * sets a latched flag. Callers set a listener and then call registSensorListener. After the first
 * warning the class unregisters itself, so it must be registered again to keep watching.
 */
package com.valvavia.phonetheft.home;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valvavia.listener.OnWarningListener;

/**
 * 重力加速度检测传感器,通过X,Y,Z三轴的加速度来进行控制。
 */
public class GravitySensor implements SensorEventListener {

	/**
	 * Sensor管理器
	 */
	private SensorManager mSensorManager;

	/**
	 * 上次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差。
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 灵敏度
	 */
	private float mXSensitivity = 0.5f;
	private float mYSensitivity = 0.5f;
	/**
	 * Z needs a change above 3 m/s², while X and Y need only 0.5, so a small tilt or slide trips X
	 * or Y long before Z.
	 */
	private float mZSensitivity = 3f;

	/**
	 * 是否开始报警
	 */
	private boolean mIsPrepareWarning = false;

	/**
	 * 报警回调
	 */
	private OnWarningListener mOnWarningListener;


	public GravitySensor(Context context) {
		mContext = context;
		// 获取Sensor服务
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			/*
			 * 注意：
			 * 重力感应检测的Sensor数值是受到重力影响的，在竖直手机垂直快速移动时Y轴的受力最大；
			 * 水平移动时X轴和Y轴的受力就没那么大了；而当把手机立起来的时候
			 *  Y轴受力为0，X轴受力最大。立起来和快速移动的时候Z轴的受力最大
			 * 也就是改变的时候就是拿起手机的时候进行报警
			 */
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// 第一次进入，赋值，退出
			if (mLastX == 0 || mLastY == 0 || mLastZ == 0) {
				mLastX = x;
				mLastY = y;
				mLastZ = z;
				// Any axis reading exactly zero counts as having no baseline yet, so that reading
				// is only stored and never compared.
				return;
			}

			// 与上一次的值进行比较，得到移动的偏移量
			mIsPrepareWarning = mIsPrepareWarning|(Math.abs(x - mLastX) > mXSensitivity);
			// Each axis check only ORs into the flag, and nothing in this class clears it, so once
			// any axis passes its threshold the flag stays true. Example: last y 0.2 and new y 0.9
			// give a difference of 0.7, which is above 0.5 and trips.
			mIsPrepareWarning = mIsPrepareWarning|(Math.abs(y - mLastY) > mYSensitivity);
			// Example: z going from 9.8 to 12.0 differs by 2.2, which is under 3, so this axis
			// alone does not trip.
			mIsPrepareWarning = mIsPrepareWarning|(Math.abs(z - mLastZ) > mZSensitivity);
			// 如果满足条件，则进行报警
			if (mIsPrepareWarning && mOnWarningListener != null) {
				System.out.println("开始报警");
				mOnWarningListener.onWarning();
				//一旦报警就注销当前的监听器，防止一直监听
				unregisterSensorListener();
				// Returning here skips the baseline update below; the listener has already been
				// unregistered.
				return;
			}
			// With no listener set, a tripped flag falls through to here. The baseline keeps
			// moving while the flag stays set, so the first event after a listener is attached
			// warns at once.
			mLastX = x;
			mLastY = y;
			mLastZ = z;
		}
	}

	/**
	 * 注册加速度传感器监听
	 */
	public void registSensorListener() {
		// The last-reading fields keep their values across unregister and register, so a new
		// registration compares against the old baseline.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 注销加速度传感器监听
	 */
	public void unregisterSensorListener() {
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
