// Stand-in for Cardboard's HeadTracker (a device sensor tracker): only the members the player calls, over Android's rotation vector sensor.
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Surface;

public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] headView = new float[16];
    private int displayRotation = Surface.ROTATION_0;
    private boolean tracking = false;

    private HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(headView, 0);
    }

    public static HeadTracker createFromContext(Context context) {
        return new HeadTracker(context);
    }

    public synchronized void startTracking() {
        if (tracking) {
            return;
        }
        tracking = true;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without a rotation vector sensor nothing is registered and the head view stays identity;
        // Cardboard's own tracker fuses the gyroscope and accelerometer instead.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        sensorManager.unregisterListener(this);
        Matrix.setIdentityM(headView, 0);
    }

    /**
     * Display rotation (Surface.ROTATION_*) the device matrix is remapped to.
     */
    public synchronized void setDisplayRotation(int rotation) {
        displayRotation = rotation;
    }

    /**
     * Fills m[offset..offset+15] with the last head view; identity until the sensor reports.
     */
    public synchronized void getLastHeadView(float[] m, int offset) {
        // A short array makes arraycopy throw IndexOutOfBoundsException; Cardboard checks for room
        // first and throws IllegalArgumentException.
        System.arraycopy(headView, 0, m, offset, 16);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (!tracking) {
            return;
        }
        float[] device = new float[16];
        SensorManager.getRotationMatrixFromVector(device, event.values);
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, headView);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, headView);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(device, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, headView);
                break;
            default:
                System.arraycopy(device, 0, headView, 0, 16);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
