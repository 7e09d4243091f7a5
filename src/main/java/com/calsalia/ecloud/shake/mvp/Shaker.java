/*
 * Turns accelerometer readings into shake events for a callback. The constructor gets the sensor
 * service and the default accelerometer, start registers this object as a listener at game rate,
 * and stop unregisters it. Each accepted reading is compared with the previous one stored in
 * lastX, lastY, lastZ and lastUpdateTime. When the change per elapsed millisecond, scaled up,
 * reaches the threshold, onShake is called.
 */
package com.calsalia.ecloud.shake.mvp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calsalia.basiclib.utils.LogUtil;

public class Shaker implements SensorEventListener {

    private ShakeListener mShakeListener;

    private final String TAG = "Shaker";
    private final Context mContext;

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * Readings that arrive sooner than this after the last accepted one are dropped.
     */
    private static final int UPTATE_INTERVAL_TIME = 70;  //传感器采样的最小间隔(毫秒)
    private final int SPEED_SHRESHOLD = 3000; //速度阈值，当摇晃速度达到这值后产生作用

    private float lastX;
    private float lastY;
    private float lastZ;


    private long lastUpdateTime;


    //定义一个摇动的接口
    public interface ShakeListener {
        void onShake();
    }

    public Shaker(Context context, ShakeListener shakeListener) {
        mShakeListener = shakeListener;
        mContext = context;
        initSensor();
    }

    /**
     * 开始
     */

    public boolean start() {
        boolean isSup = false;
        // sensor stays null when the device has no accelerometer or no sensor service, so nothing
        // is registered and false is returned.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            isSup = true;
            LogUtil.d(TAG, "摇动服务开启成功.");
        }

        return isSup;
    }

    /**
     * 停止检测
     */

    public void stop() {
        sensorManager.unregisterListener(this);
    }


    /**
     * 初始化sensor
     */

    private void initSensor() {

        // Checked first because the service lookup below needs a context.
        if (mContext == null) {
            throw new IllegalArgumentException("Context is null, init failure.");
        }

        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        if(null != sensorManager){

            //只监听加速过程
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            LogUtil.d(TAG, "Sensor init success.");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterver = currentTime - lastUpdateTime;

        // A dropped reading does not update the stored values, so the next delta covers the whole
        // gap since the last accepted reading.
        if (timeInterver < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // The change in the reading divided by the elapsed milliseconds, times 10000. For example,
        // a change of 21 over 70 ms gives 21 / 70 * 10000 = 3000, which fires onShake. On the
        // first event lastUpdateTime is 0, so the huge interval keeps the speed near zero.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / timeInterver * 10000;
        if (speed >= SPEED_SHRESHOLD) {
            // 达到速度阀值，通知监听者
            this.mShakeListener.onShake();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
