/*
 * Robolectric tests that drive the launcher activity through the simulated device in Device and
 * DeviceCamera. Launching should show the case header and start the preview. The shutter should
 * wait for autofocus before taking the picture, and the saved JPEG should gain banners, EXIF tags
 * and a media scan while the photo number advances. Each test starts from Device.prepare, which
 * resets the shared static camera state and binds the services. Most tests write preferences
 * before launching, because the activity reads them when it starts. Small helpers build the JPEG
 * input, find the output folder, count banner pixels and answer autofocus.
 */
package com.selnodor.casecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.selnodor.casecam.util.PhotoFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceCamera.class)
public class CameraActivityTest {
    /**
     * The application's default shared preferences, the same store from which the tests expect the
     * activity to read case number, photo number and settings.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Must run before any launch, because DeviceCamera's static fields would otherwise carry
        // over from the previous test.
        Device.prepare();
        prefs = Device.preferences();
    }

    @Test
    public void startShowsCaseAndPhotoNumbersInHeader() throws Exception {
        // The photo number is stored as a string, and the header is expected to show it unchanged,
        // leading zeros included.
        prefs.edit().putString("casenumber", "A12").putString("photonumber", "0099").commit();

        Activity activity = Device.launch().get();

        assertEquals("A12", ((TextView) activity.findViewById(R.id.caseNumberHeader)).getText().toString());
        assertEquals("0099", ((TextView) activity.findViewById(R.id.photoNumberHeader)).getText().toString());
        // DeviceCamera.opened is the Camera returned to the activity's own Camera.open call, so
        // these checks read the live camera the activity configured.
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals(100, DeviceCamera.opened.getParameters().getJpegQuality());
    }

    /**
     * Encodes a bitmap of one uniform colour as JPEG, the bytes DeviceCamera hands to the picture
     * callback. The fill's low byte is 0x80, or 128, which is below brightPixels' threshold of
     * 200, so the photo itself adds no bright pixels.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The folder under the public DCIM directory where saved photos are expected to land.
     */
    private static File photoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CaseCamera");
    }

    /** Counts the near-white pixels in rows from (inclusive) to to (exclusive). */
    private static int brightPixels(Bitmap bitmap, int from, int to) {
        int count = 0;
        // Scans every column of each row, but compares only the lowest byte of the ARGB pixel, the
        // blue channel, with 200. White banner text therefore counts and the grey photo does not.
        for (int y = from; y < to; y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if ((bitmap.getPixel(x, y) & 0xFF) > 200)
                    count++;
        return count;
    }

    @Test
    public void shutterSavesStampedTaggedPhotoAndAdvancesNumber() throws Exception {
        // Every case field is filled so that the stamped banners have text to draw.
        prefs.edit().putString("casenumber", "A12").putString("description", "Burglary")
                .putString("address", "1 Main St\nSpringfield").putString("photonumber", "0099").commit();
        // Opening the camera before launch lets the test mark lock support in the parameters the
        // camera keeps between openings. The activity then sees a camera able to lock both
        // exposure and white balance.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.set("auto-exposure-lock-supported", "true");
        params.set("auto-whitebalance-lock-supported", "true");
        camera.setParameters(params);
        DeviceCamera.jpeg = jpeg(320, 240);
        Activity activity = Device.launch().get();
        // The fix is delivered straight to the bound service instance, as a provider would deliver
        // it, so the EXIF GPS tags have values to record.
        Device.locationService.onLocationChanged(Device.fix(40.5, -74.25, 12.5, 5));

        // The click only asks for autofocus, so no file exists until focus answers.
        activity.findViewById(R.id.snap_button).performClick();
        File file = new File(photoDir(), "A12_0099.jpg");
        assertFalse(file.exists());
        focus(true);

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(320, saved.getWidth());
        // The width stays 320 and the extra height over the 240-pixel input is the banner space.
        // For example, 60 extra rows means rows 0 to 19 are checked at the top and the last 30
        // rows at the bottom.
        int banners = saved.getHeight() - 240;
        assertTrue(banners > 40);
        assertTrue(brightPixels(saved, 0, banners / 3) > 50);
        assertTrue(brightPixels(saved, saved.getHeight() - banners / 2, saved.getHeight()) > 50);
        ExifInterface exif = new ExifInterface(file.getPath());
        assertTrue(exif.getAttribute(ExifInterface.TAG_MAKE).startsWith(Build.MANUFACTURER));
        assertEquals("Case Camera on " + Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        // A latitude of 40.5 gives the reference N and a longitude of -74.25 gives W. getLatLong
        // restores the sign from the reference, which is why -74.25 comes back.
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(40.5, latLong[0], 1e-4);
        assertEquals(-74.25, latLong[1], 1e-4);
        assertEquals(12.5, exif.getAltitude(0), 1e-3);
        // The EXIF date and time format: year:month:day hour:minute:second.
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The first broadcast sent must be the media scanner request for exactly the saved file,
        // so that media listings pick it up.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());

        // 0099 advances to 0100, keeping four digits in both the stored preference and the header.
        assertEquals("0100", prefs.getString("photonumber", null));
        assertEquals("0100", ((TextView) activity.findViewById(R.id.photoNumberHeader)).getText().toString());
        // After saving, the preview runs again and both locks are off. The flags captured inside
        // takePicture prove the locks were on at the moment of capture.
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertTrue(DeviceCamera.exposureLockedWhenTaken && DeviceCamera.whiteBalanceLockedWhenTaken);
        assertFalse(DeviceCamera.opened.getParameters().getAutoExposureLock());
        assertFalse(DeviceCamera.opened.getParameters().getAutoWhiteBalanceLock());
    }

    /** The camera answers the autofocus request. */
    private static void focus(boolean success) {
        // Fires the callback the activity gave to autoFocus, then idles the main looper so posted
        // work such as saving finishes before the test reads results.
        shadowOf(DeviceCamera.opened).invokeAutoFocusCallback(success, DeviceCamera.opened);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message of the most recent AlertDialog, which ErrorDialog.showError builds whenever it
     * gets an Activity.
     */
    private static String errorShown() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }


    @Test
    public void cameraErrorsShowDialog() throws Exception {
        // With missing set, Camera.open returns null, and the dialog shows the message and the
        // exception's message on two lines.
        DeviceCamera.missing = true;
        Device.launch();
        assertEquals("Unable to open the camera\nNo camera was found", errorShown());

        DeviceCamera.missing = false;
        // Next, the camera opens but throws from setParameters whenever metering areas are set.
        // Offering one metering area is expected to lead the activity into setting them, and the
        // preview must still start after the error.
        DeviceCamera.rejectsAreas = true;
        DeviceCamera.parameters().set("max-num-metering-areas", "1");
        Device.launch();
        assertEquals("Unable to set the camera properties\nsetParameters failed", errorShown());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
    }

    @Test
    public void focusDecidesWhenPhotoIsTaken() throws Exception {
        DeviceCamera.jpeg = jpeg(64, 48);
        // Autofocus is offered, so the shutter asks for focus, and a failed focus must leave no
        // photo behind.
        DeviceCamera.parameters().set("focus-mode-values", "auto,fixed");
        Activity activity = Device.launch().get();
        activity.findViewById(R.id.snap_button).performClick();
        focus(false);
        assertFalse(photoDir().exists() && photoDir().list().length > 0);

        // camera_focus 1 is the index of fixed in the offered list. The shutter then shoots
        // without an autofocus request, giving exactly one file.
        prefs.edit().putInt("camera_focus", 1).commit();
        Device.launch().get().findViewById(R.id.snap_button).performClick();
        assertFalse(shadowOf(DeviceCamera.opened).hasRequestedAutoFocus());
        assertEquals(1, photoDir().list().length);
    }

    @Test
    public void fileNamesFollowCaseNumberOrDateAndAvoidClashes() throws Exception {
        // Without a case number, the name is IMG_ followed by the date and time, then the photo
        // number.
        prefs.edit().putString("photonumber", "7").commit();
        assertTrue(PhotoFiles.createPhotoFile(RuntimeEnvironment.getApplication()).getName()
                .matches("IMG_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_7\\.jpg"));

        // With a case number, the name is case_photo. Each clash gets the next number in
        // parentheses, starting at 2.
        prefs.edit().putString("casenumber", "A12").commit();
        for (String name : new String[]{"A12_7.jpg", "A12_7 (2).jpg", "A12_7 (3).jpg"}) {
            File file = PhotoFiles.createPhotoFile(RuntimeEnvironment.getApplication());
            assertEquals(name, file.getName());
            // Creating the file here is what makes the next call see a clash.
            assertTrue(file.createNewFile());
        }
    }

    @Test
    public void savingErrors() throws Exception {
        prefs.edit().putString("casenumber", "A12").commit();
        DeviceCamera.jpeg = jpeg(64, 48);
        Activity activity = Device.launch().get();

        // With storage removed, saving must report the error and must not create the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.snap_button).performClick();
        focus(true);
        assertEquals("Unable to find storage location", errorShown());
        assertFalse(photoDir().exists());

        // A photo number that is not a number: the photo is saved without its banners.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs.edit().putString("photonumber", "x1").commit();
        activity.findViewById(R.id.snap_button).performClick();
        focus(true);
        // The file keeps the input's 48-row height, and x1 is left as it was in preferences
        // instead of being advanced.
        assertEquals(48, BitmapFactory.decodeFile(new File(photoDir(), "A12_x1.jpg").getPath()).getHeight());
        assertEquals("x1", prefs.getString("photonumber", null));
    }

    @Test
    public void analyticsTrackerGetsScreenViewAndShutterEvent() throws Exception {
        // Tracker hits are read from Robolectric's log under the Tracker tag, in order: first the
        // screen view from launch, then the shutter event labelled With Focus after a focused
        // shot.
        Activity activity = Device.launch().get();
        activity.findViewById(R.id.snap_button).performClick();
        focus(true);

        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            hits.add(item.msg);
        assertTrue(hits.get(0).contains("type=screenview") && hits.get(0).contains("screen=Camera Activity"));
        assertTrue(hits.get(1).contains("type=event") && hits.get(1).contains("label=With Focus"));
    }
}
