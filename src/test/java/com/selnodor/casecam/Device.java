/*
 * Test helper that sets up a simulated device before each test and then plays the hardware and
 * system during it. prepare must run first: it resets DeviceCamera, mounts storage, registers the
 * two sensors, and binds the app's location and sensor services. It keeps those service instances
 * so tests can push fixes and readings into them. launch then starts the activity and creates its
 * preview surface, while fix and sense feed it location and sensor data.
 */
package com.selnodor.casecam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import com.selnodor.casecam.services.LocationService;
import com.selnodor.casecam.services.SensorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Does what the device and Android would do for the app under Robolectric: storage mounted, an
 * accelerometer and a magnetometer, the app's own services created and bound with their own
 * binders, the launcher activity started, the preview surface created.
 */
final class Device {
    /**
     * The service instances bound by the latest prepare. Tests call onLocationChanged on
     * locationService to deliver a fix.
     */
    static LocationService locationService;
    static SensorService sensorService;

    static void prepare() {
        DeviceCamera.reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // Registered so that getDefaultSensor finds them; sense later looks them up by type.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        locationService = bind(app, LocationService.class);
        sensorService = bind(app, SensorService.class);
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fix as the fused location provider reports it. */
    static Location fix(double latitude, double longitude, double altitude, float accuracy) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(accuracy);
        return fix;
    }

    private static <T extends Service> T bind(Application app, Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        // Registers this instance's own binder for the intent. When the app binds to the service
        // it reaches this very object, so updates pushed into the static fields reach the app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    /** Starts the manifest's launcher activity as the home screen would. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the package's launch intent lets the test start whatever activity the manifest
        // marks as launcher, without naming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible, and only
        // then is the surface created.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup();
        createSurface(controller.get());
        return controller;
    }

    /** The sensor reports values, as the hardware does when the device moves. */
    static void sense(int type, float... values) {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Uses the default sensor of the given type, so prepare must have added it; values are
        // passed as given in the sensor's own units.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    /** Creates the preview's surface, as the window system does once the screen shows. */
    private static void createSurface(Activity activity) {
        CameraPreview preview = activity.findViewById(R.id.camera_preview);
        SurfaceHolder holder = preview.getHolder();
        // Fires surfaceCreated on every callback registered with the fake holder, then idles the
        // main looper so work posted from those callbacks runs.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
