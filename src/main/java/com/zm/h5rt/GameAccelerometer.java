/*
 * Reads the default accelerometer, remaps x and y to the current screen orientation, and forwards
 * each reading with its timestamp to native code through GameRunnerActivity.mView's event queue.
 * Readings arrive only between enable (or setInterval), which registers this listener, and
 * disable, which unregisters it.
 */
package com.zm.h5rt;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class GameAccelerometer implements SensorEventListener {
    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final int mNaturalOrientation;

    public GameAccelerometer(Context context) {
        this.mContext = context;
        this.mSensorManager = (SensorManager) this.mContext.getSystemService(Context.SENSOR_SERVICE);
        this.mAccelerometer = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        WindowManager windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The display's rotation is captured once at construction, as a Surface.ROTATION_* value;
        // later rotations do not update it.
        mNaturalOrientation = display.getOrientation();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Rotate the axes when the screen orientation differs from the device's natural one
            float swap;
            // Example with a stored rotation other than ROTATION_0: a landscape reading of x=1,
            // y=2 becomes x=-2, y=1, and a portrait reading becomes x=2, y=-1. Any other
            // orientation value, or a stored ROTATION_0, leaves the axes unchanged.
            switch (this.mContext.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE: {
                    if (mNaturalOrientation != Surface.ROTATION_0) {
                        swap = x;
                        x = -y;
                        y = swap;
                    }
                    break;
                }
                case Configuration.ORIENTATION_PORTRAIT: {
                    if (mNaturalOrientation != Surface.ROTATION_0) {
                        swap = x;
                        x = y;
                        y = -swap;
                    }
                    break;
                }
            }
            notifyAccelerometer(x, y, z, event.timestamp);
        }
    }

    public void disable() {
        this.mSensorManager.unregisterListener(this);
    }

    public void enable() {
        this.mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void setInterval(float interval) {
        // Before Honeycomb the interval is ignored and SENSOR_DELAY_GAME is used. After that, the
        // value is scaled into a sampling period in microseconds, so an interval of 0.5 gives
        // 50000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            this.mSensorManager.registerListener(this, this.mAccelerometer, (int) (100000.0F * interval));
        }
    }

    /**
     * Called on the sensor callback thread; the native call itself runs later on the view's GL
     * thread.
     */
    public void notifyAccelerometer(final float x, final float y, final float z, final long ts) {
        GameRunnerActivity.mView.queueEvent(new Runnable() {
            public void run() {
                CanvasJNI.nativeAccelerometer(x, y, z, ts);
            }
        });
    }
}
