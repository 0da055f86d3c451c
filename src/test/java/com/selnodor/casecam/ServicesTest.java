/*
 * Robolectric tests that drive the app's location and sensor services through fake readings from
 * Device and check what reaches the screens. A location fix must reach every EditActivity bound at
 * the time, and a screen that binds later must still get the last fix. Headings from SensorService
 * pass through a low-pass filter that steps 15 % of the way toward each new reading and handles
 * the wrap at ±180. Stopping a screen must unbind both services, and restarting it must bind them
 * again.
 */
package com.selnodor.casecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.selnodor.casecam.services.OrientationConnection;
import com.selnodor.casecam.services.SensorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class ServicesTest {
    private Application app;
    private SensorManager sensors;

    @Before
    public void setUp() {
        // Runs before the application and its SensorManager are fetched, so every test starts from
        // a freshly prepared device.
        Device.prepare();
        app = RuntimeEnvironment.getApplication();
        // Kept so the Robolectric shadow of this manager can report whether SensorService is still
        // registered as a listener.
        sensors = app.getSystemService(SensorManager.class);
    }

    /**
     * The assertions compare exact strings, so the shown text must be formatted as, say, "40.5"
     * and not "40.50".
     */
    private static String latitudeShown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.latitudeTextView)).getText().toString();
    }

    @Test
    public void fixReachesBoundScreensAndLateScreenGetsLastFix() throws Exception {
        Activity camera = Device.launch().get();
        // This fix arrives before any EditActivity exists.
        Device.locationService.onLocationChanged(Device.fix(40.5, 0, 0, 0));

        camera.findViewById(R.id.edit_button).performClick();
        // The screen is built from the intent the button click started, so it gets whatever the
        // camera put in that intent.
        Activity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        // The screen bound after the fix was sent, so the service must hand over its last fix when
        // a screen binds.
        assertEquals("40.5", latitudeShown(edit));
        // This second screen starts from a plain intent, not from the camera.
        Activity second = Robolectric.buildActivity(EditActivity.class).setup().get();
        Device.locationService.onLocationChanged(Device.fix(41.25, 0, 0, 0));
        assertEquals("41.25", latitudeShown(edit));
        // One fix updates both bound screens.
        assertEquals("41.25", latitudeShown(second));
    }

    @Test
    public void headingsFollowSensorsThroughLowPassFilter() {
        List<Float> headings = new ArrayList<>();
        // Each heading the connection receives is appended, and the assertions read the last one;
        // idling the main looper lets the connection be delivered before readings arrive.
        app.bindService(new Intent(app, SensorService.class), new OrientationConnection((heading, remapped) -> headings.add(heading)), Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        // Flat, top facing north: gravity straight down, the field toward +y and into the ground.
        Device.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        Device.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        assertEquals(0, headings.get(headings.size() - 1), 0.5);

        // Turned to face east: each reading moves the heading 15 % of the way toward 90.
        Device.sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // 0 + 0.15 × (90 − 0) = 13.5.
        assertEquals(13.5, headings.get(headings.size() - 1), 0.5);
        Device.sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // 13.5 + 0.15 × (90 − 13.5) = 24.975.
        assertEquals(24.98, headings.get(headings.size() - 1), 0.5);
        for (int i = 0; i < 40; i++)
            Device.sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // After 42 readings the gap left is 90 × 0.85^42, about 0.1, inside the 0.5 tolerance.
        assertEquals(90, headings.get(headings.size() - 1), 0.5);

        // Turned to face south, the readings 5 degrees either side of it: the heading settles near
        // 180, not averaged across the wrap toward north.
        for (int i = 0; i < 40; i++)
            Device.sense(Sensor.TYPE_MAGNETIC_FIELD, i % 2 == 0 ? -1.75f : 1.75f, -20, -40);
        // Math.abs lets the check pass whether the last heading comes back near +180 or near −180.
        assertEquals(180, Math.abs(headings.get(headings.size() - 1)), 5);
    }

    @Test
    public void stopUnbindsAndSecondStartBindsAgain() {
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        // After setup the screen has bound SensorService, which registered itself with the sensor
        // manager.
        assertTrue(shadowOf(sensors).hasListener(Device.sensorService));

        controller.pause().stop();
        // Stopping the screen released both of its service connections.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        // The last client is gone, so Android unbinds the services.
        Intent intent = new Intent(app, SensorService.class);
        // The test makes this call itself; it has to unregister the service from the sensor
        // manager.
        Device.sensorService.onUnbind(intent);
        assertFalse(shadowOf(sensors).hasListener(Device.sensorService));

        controller.restart().resume();
        Device.locationService.onLocationChanged(Device.fix(12.5, 0, 0, 0));
        // A fix sent after the restart shows on the screen, so the new binding delivers fixes
        // again.
        assertEquals("12.5", latitudeShown(controller.get()));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }
}
