package com.daldavel.wrapper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

/**
 * Hands the accelerometer's readings to the game, turned from the device's axes to the
 * display's, so that x always points right and y up on the screen as the game draws it.
 */
public class GyroManager implements SensorEventListener
{
	private int					rotation		= Surface.ROTATION_0;
	private volatile boolean	isResumed		= false;

	private static native void nativeAccelerometer(float x, float y, float z);

	/**
	 * Devices without the display's rotation: readings pass as the device gives them.
	 */
	public GyroManager()
	{
	}

	/**
	 * The display's rotation alone decides how the axes turn, whatever the orientation.
	 */
	public GyroManager(int _orientation, int _rotation)
	{
		rotation = _rotation;
	}

	/**
	 * Readings reach the game once it has resumed.
	 */
	public void onResume()
	{
		isResumed = true;
	}

	public void onSensorChanged(SensorEvent event)
	{
		if (!isResumed || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		float x = event.values[0];
		float y = event.values[1];
		switch (rotation)
		{
		case Surface.ROTATION_90:
			nativeAccelerometer(-y, x, event.values[2]);
			break;
		case Surface.ROTATION_180:
			nativeAccelerometer(-x, -y, event.values[2]);
			break;
		case Surface.ROTATION_270:
			nativeAccelerometer(y, -x, event.values[2]);
			break;
		default:
			nativeAccelerometer(x, y, event.values[2]);
			break;
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
