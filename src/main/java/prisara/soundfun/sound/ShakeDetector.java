/*
 * Detects shakes from the accelerometer and notifies registered listeners. start registers for
 * sensor events; each event compares the sum of the three axis readings with the previous sum, and
 * a fast enough change calls onShake on every listener. Removing the last listener also
 * unregisters from the sensor, so start must run again before shakes are reported.
 */
package prisara.soundfun.sound;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇晃检测：两次加速度读数之间变化速度超过shakeThreshold即为一次摇晃
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	public int shakeThreshold = 3000;
	private SensorManager mSensorManager;
	private List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private long mLastTime;
	private float mLastSum;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// A zero last time makes the first event after start only set the baseline.
			mLastTime = 0;
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty()) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = event.timestamp / 1000000; // 毫秒
		float sum = event.values[0] + event.values[1] + event.values[2];
		long diff = now - mLastTime;
		if (mLastTime != 0 && diff > 0) {
			// Example: sums 10 and 13 read 50 ms apart give 3 / 50 * 10000 = 600, under the
			// default 3000; the same change within 5 ms gives 6000 and fires.
			float speed = Math.abs(sum - mLastSum) / diff * 10000;
			if (speed > shakeThreshold) {
				// Iterating a copy lets a listener unregister itself inside onShake.
				for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
					listener.onShake();
				}
			}
		}
		mLastTime = now;
		mLastSum = sum;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
