/*
 * Detects a shake from accelerometer readings and reports it to one callback. The constructor
 * registers for sensor updates at once, and stop unregisters. Each reading that comes far enough
 * in time after the last processed one is compared with the stored x, y and z values to estimate a
 * speed, and that speed is checked against a threshold.
 */
package com.calsalia.ecloud.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class ShakeListener implements SensorEventListener {

	/**
	 * 传感器上次的x，y，z值
	 */
	private float lastX;
	private float lastY;
	private float lastZ;
	/**
	 * 速度阈值
	 */
	private final static int SPEED_SHRESHOLD = 3000;

	/**
	 * Minimum number of milliseconds between processed readings; readings that come sooner are
	 * dropped.
	 */
	private final static int UPTATE_INTERVAL_TIME = 70;   //更新间隔时间

	private SensorManager sensorManager;

	private Sensor sensor;				// 加速度传感器

	/**
	 * 上次更新时间
	 */
	private long lastUpdateTime;

	private final Context mContext;

	public ShakeListener(Context context){
		this.mContext = context;
		start();
	}

	/**
	 * With no sensor manager or no accelerometer, nothing is registered and no shake is ever
	 * reported.
	 */
	private void start() {
		// 获得传感器管理器
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

		if (null != sensorManager) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止检测
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
	}

    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 重力感应器感应获得变化数据
	 */
    @Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long timeInterval = currentTime - lastUpdateTime;
		// Readings that arrive less than 70 ms after the last processed one are ignored. This
		// keeps timeInterval at 70 or more, so the division below is never by zero.
		if (timeInterval < UPTATE_INTERVAL_TIME) return;

		lastUpdateTime = currentTime;
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// Example: a change with magnitude 21 over 70 ms gives 21 / 70 * 10000 = 3000, which meets
		// the threshold.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
				+ deltaZ * deltaZ)
				/ timeInterval * 10000.0;

		// 达到速度阀值，发出提示
		if (speed >= SPEED_SHRESHOLD) onShakeListener.onShake();
	}

	interface OnShakeListenerCallBack {
		void onShake();
	}

	/**
	 * onShake is called on each detected shake without a null check, so this must be set before a
	 * reading can cross the threshold.
	 */
	private OnShakeListenerCallBack onShakeListener;

	/**
	 * 设置摇晃监听
	 *
	 */
	public void setOnShakeListener(OnShakeListenerCallBack listener) {
		onShakeListener = listener;
	}


}
