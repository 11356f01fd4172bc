/*
 * Detects shakes from the accelerometer and reports them through one OnShakeListener callback. The
 * constructor calls start, which registers for accelerometer events at game rate only when the
 * application's enableShake flag is set; stop unregisters under the same flag. onSensorChanged
 * handles at most one sample per 70 ms and turns each into an acceleration magnitude. It keeps a
 * decaying sum of changes in that magnitude and calls onShake while the sum is above SHAKE_LIMIT.
 * The callback has to be set before shaking starts, since it is called without a null check.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evsabex.ismartandroid2.iSmartApplication;

public class ShakeListener implements SensorEventListener
{
	/**
	 * Minimum milliseconds between handled samples; events that arrive sooner are dropped without
	 * updating any state.
	 */
	private static final int UPTATE_INTERVAL_TIME = 70;
	/** 传感器 */
	private SensorManager sensorManager;
	/** 重力感应器感应获得变化数据 */
	private Sensor sensor;
	// 上一次检测时间
	private long lastUpdateTime;
	// 上一次检测时，加速度在x、y、z方向上的分量
	private float lastX, lastY, lastZ;
	/** 摇动的幅度 */
	public static final int SHAKE_LIMIT = 12;
	
	private static final int SPEED_SHRESHOLD = 3000;
	
	private Context mContext;
	
	private iSmartApplication isapp;
	
	private float mAccel = 0.00f;
	
	/**
	 * Starting at standard gravity makes the first delta of a device at rest close to zero.
	 */
	private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
	
	private float mAccelLast = SensorManager.GRAVITY_EARTH;
	
	private OnShakeListener onShakeListener;

	/**
	 * 构造器
	 */
	public ShakeListener(Context context, iSmartApplication app)
	{
		mContext = context;
		isapp=app;
		start();
	}

	/** 开始 */
	public void start()
	{
		// With shaking disabled, nothing is registered and sensorManager stays null.
		if(!isapp.enableShake){
			return;
		}
		
		// 获得传感器管理器
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null)
		{
			// 获得重力传感器
			sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// 注册
			if (sensor != null)
			{
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/** 停止检测 */
	public void stop()
	{
		if(!isapp.enableShake){
			return;
		}
		
		if (sensorManager != null){
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		// 获得x,y,z坐标
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		mAccelLast = mAccelCurrent; 
        // Length of the acceleration vector, for example (0, 0, 9.81) gives 9.81 whatever the
        // device's orientation.
        mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
        float delta = mAccelCurrent - mAccelLast;
        // Keeps 90% of the previous sum and adds the new change: from 0, a jump from 9.81 to 25
        // gives 15.19, which is above 12; steady readings let it decay toward zero.
        mAccel = mAccel * 0.9f + delta;
        if(mAccel>SHAKE_LIMIT){
        	// Fires on every handled sample while the sum stays above the limit, so one shake can
        	// call onShake several times, about 70 ms apart.
        	onShakeListener.onShake();
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * 自定义回调接口
	 */
	public interface OnShakeListener {
		public void onShake();
	}
	
	public void setOnShakeListener(OnShakeListener listener){
		onShakeListener=listener;
	}
}
