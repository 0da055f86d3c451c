/*
 * Robolectric tests for the camera screen's setting controls: the list dialogs behind the mode
 * buttons, the seek bar shared by exposure and zoom, and which buttons hide when the camera lacks
 * a setting. Each test checks the live parameters of the camera the activity opened and the
 * preference the choice was saved under. It then pauses, resets the kept parameters and resumes,
 * to confirm the saved value is applied again. Camera capabilities are set on
 * DeviceCamera.parameters() before launch, since the activity reads them when it opens the camera.
 */
package com.selnodor.casecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraSettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Device.prepare();
        prefs = Device.preferences();
    }

    /**
     * Reads the parameters of the camera the activity actually opened, fresh on every call.
     */
    private static Camera.Parameters camera() {
        return DeviceCamera.opened.getParameters();
    }

    /**
     * The resource id of the left compound drawable, which is the icon drawn beside a row's text.
     */
    private static int iconOf(TextView row) {
        return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void modeListAppliesSavesAndShowsPick() throws Exception {
        // Only three modes are offered. The dialog still lists more rows, but enables only the
        // offered ones, so row 2 is disabled because its mode is not among them.
        DeviceCamera.parameters().set("whitebalance-values", "auto,incandescent,daylight");
        DeviceCamera.parameters().setWhiteBalance("auto");
        ActivityController<? extends Activity> controller = Device.launch();
        ImageButton button = controller.get().findViewById(R.id.whitebalance_button);

        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("White Balance", shadowOf(dialog).getTitle().toString());
        ListAdapter rows = dialog.getListView().getAdapter();
        TextView incandescent = (TextView) rows.getView(1, null, dialog.getListView());
        assertEquals("Incandescent", incandescent.getText().toString());
        assertEquals(R.drawable.ic_wb_incandescent, iconOf(incandescent));
        assertTrue(rows.isEnabled(1));
        assertFalse(rows.isEnabled(2));

        // Picking row 1 sets incandescent on the camera, stores the row index 1 rather than the
        // mode name as camera_white_balance, and swaps the button's icon.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("incandescent", camera().getWhiteBalance());
        assertEquals(1, prefs.getInt("camera_white_balance", -1));
        assertEquals(R.drawable.ic_wb_incandescent, shadowOf(button.getDrawable()).getCreatedFromResId());

        // While paused, the kept parameters go back to auto, so resume must reapply the saved
        // choice.
        controller.pause();
        DeviceCamera.parameters().setWhiteBalance("auto");
        controller.resume();
        assertEquals("incandescent", camera().getWhiteBalance());
    }

    @Test
    public void unsupportedModesChangeNothingAndMissingSettingsHide() throws Exception {
        Activity activity = Device.launch().get();

        // Row 4 of the flash list is disabled. Clicking it anyway leaves the flash at auto and
        // stores nothing.
        activity.findViewById(R.id.flash_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getListView().getAdapter().isEnabled(4));
        shadowOf(dialog).clickOnItem(4);
        assertEquals("auto", camera().getFlashMode());
        assertFalse(prefs.contains("camera_flash"));

        // With no scene or colour effect values set on the parameters, those buttons are gone,
        // while focus stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.scene_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coloreffect_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_button).getVisibility());
    }

    @Test
    public void exposureAndZoomBarsApplySaveAndHide() throws Exception {
        // Zoom is advertised with a maximum of 4, which becomes the seek bar's max.
        DeviceCamera.parameters().set("zoom-supported", "true");
        DeviceCamera.parameters().set("max-zoom", "4");
        ActivityController<? extends Activity> controller = Device.launch();
        Activity activity = controller.get();
        View bar = activity.findViewById(R.id.controlBar);
        TextView label = activity.findViewById(R.id.descriptionTextView);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The bar starts invisible rather than gone, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, bar.getVisibility());

        activity.findViewById(R.id.exposure_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Exposure: 0", label.getText().toString());
        // A max of 12, with progress 8 giving compensation 2, means the middle of the bar, 6,
        // stands for 0.
        assertEquals(12, seekBar.getMax());
        drag(seekBar, 8);
        assertEquals(2, camera().getExposureCompensation());
        assertEquals(2, prefs.getInt("camera_exposure", -1));
        assertEquals("Exposure: 2", label.getText().toString());
        // A second click on the same button hides the bar.
        activity.findViewById(R.id.exposure_button).performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Exposure opens the bar again, and zoom then takes it over with its own label and a max
        // of 4.
        activity.findViewById(R.id.exposure_button).performClick();
        activity.findViewById(R.id.zoom_button).performClick();
        assertEquals("Zoom: 0", label.getText().toString());
        assertEquals(4, seekBar.getMax());
        // Zoom's bar hides itself after idle time. Four seconds after the drag it is still shown
        // and one second later it is gone, though 8 seconds have passed since it opened, so the
        // timeout counts from the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        drag(seekBar, 3);
        assertEquals(3, camera().getZoom());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Both values are reset while paused, and resume must restore zoom 3 and exposure 2 from
        // preferences.
        controller.pause();
        DeviceCamera.parameters().setZoom(0);
        DeviceCamera.parameters().setExposureCompensation(0);
        controller.resume();
        assertEquals(3, camera().getZoom());
        assertEquals(2, camera().getExposureCompensation());
    }

    /** The user drags the seek bar to progress. */
    private static void drag(SeekBar seekBar, int progress) {
        // Calls the listener directly with fromUser true, as a touch drag reports it, so the
        // activity handles the change as a user's.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, progress, true);
    }
}
