package com.health.walking.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part: its accelerometer. Robolectric's sensor manager has no sensor until one is
 * added; readings sent here reach every listener registered for it, spaced in real time as the
 * sensor would space them.
 */
public final class Accelerometer {

	private static Sensor sensor;
	private static int sent;

	private Accelerometer() {
	}

	/** Puts an accelerometer on the device (before the app looks for one). */
	public static void install() {
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager()).addSensor(sensor);
		sent = 0;
	}

	/**
	 * A phone carried by a walker: readings whose x axis swings between swing and 0 m/s², one
	 * every millis milliseconds.
	 */
	public static void walk(int readings, float swing, long millis) throws InterruptedException {
		for (int i = 0; i < readings; i++) {
			Thread.sleep(millis);
			float x = sent++ % 2 == 0 ? swing : 0f;
			shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensor).setValues(new float[] {x, 0f, 0f}).setTimestamp(System.nanoTime()).build());
		}
	}

	private static SensorManager manager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}
