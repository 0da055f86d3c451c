package com.selnodor.casecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class CameraActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        DeviceCamera.reset();
        Device.prepare();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsCaseAndPhotoNumbersInHeader() throws Exception {
        prefs.edit().putString("casenumber", "A12").putString("photonumber", "0099").commit();

        Activity activity = Device.launch().get();

        assertEquals("A12", ((TextView) activity.findViewById(R.id.caseNumberHeader)).getText().toString());
        assertEquals("0099", ((TextView) activity.findViewById(R.id.photoNumberHeader)).getText().toString());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals(100, DeviceCamera.opened.getParameters().getJpegQuality());
    }
}
