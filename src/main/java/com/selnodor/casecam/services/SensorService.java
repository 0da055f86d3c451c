/*
 * Bound service that derives compass headings from the accelerometer and the magnetometer and
 * publishes them through an OrientationBinder. onCreate looks up both sensors and creates the
 * binder. onBind registers this service for both sensors at UI rate. Each event updates its cached
 * vector, then a rotation matrix and an upright-remapped copy are built. Both azimuths are
 * published after smoothing and conversion to degrees. onUnbind unregisters the sensors.
 */
package com.selnodor.casecam.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.selnodor.casecam.util.LowPassFilter;

public class SensorService extends Service implements SensorEventListener
{
    Sensor accelerometer;
    Sensor magnetometer;

    /**
     * Both vectors start at zero. Until each sensor has reported, getRotationMatrix fails on the
     * zero vector and nothing is published.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    private SensorManager sensorManager;
    private OrientationBinder binder;
    /**
     * Each heading keeps its own filter history; alpha 0.15 moves every output 15% of the way
     * toward the new azimuth.
     */
    private LowPassFilter headingFilter = new LowPassFilter(.15f);
    private LowPassFilter remappedHeadingFilter = new LowPassFilter(.15f);

    private static final String logTag = SensorService.class.getName();

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(logTag, "Starting...");

        // Both sensors report to this one listener; onSensorChanged tells their events apart by
        // sensor type.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);

        return binder;
    }

    @Override
    public void onCreate()
    {
        Log.d(logTag, "Initializing...");

        // Initialize the sensor manager
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        binder = new OrientationBinder();

        // Define the needed sensors
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Only the first three values are copied, matching the x, y and z axes of both sensor
        // types.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            System.arraycopy(event.values, 0, gravity, 0, 3);

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);

        if (null == gravity || null == geomagnetic)
            return;

        float r[] = new float[9];
        float i[] = new float[9];
        float ri[] = new float[9];

        boolean success = SensorManager.getRotationMatrix(r, i, gravity, geomagnetic);

        if (success)
            success = SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, ri);

        if (success)
        {
            float orientation[] = new float[3];
            float rOrientation[] = new float[3];

            SensorManager.getOrientation(r, orientation);
            SensorManager.getOrientation(ri, rOrientation);

            // Filtering happens in radians before conversion, because the filter wraps at ±π;
            // index 0 of getOrientation is the azimuth.
            float heading = headingFilter.filter(orientation[0]);
            float remappedHeading = remappedHeadingFilter.filter(rOrientation[0]);

            // Results fall within -180..180 degrees; for example, a filtered -π/2 becomes -90.
            heading = (float) Math.toDegrees(heading);
            remappedHeading = (float) Math.toDegrees(remappedHeading);

            binder.publish(heading, remappedHeading);
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(logTag, "Stopping...");

        // Turn off the sensors when we disconnect from the Application.
        sensorManager.unregisterListener(this);
        // Unregistering stops all callbacks to this listener, so publishing stops while the
        // service is unbound.
        return super.onUnbind(intent);
    }
}
