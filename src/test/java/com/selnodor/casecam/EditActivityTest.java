/*
 * Robolectric tests for the case details screen, reached from the camera screen's edit button, and
 * for the preferences and about screens, reached from its options menu. They check that fields
 * load from preferences and save on pause, that live location and compass readings show in the
 * chosen unit, and that the address lookup runs in the background and reports its outcome. They
 * also check that label and unit preferences carry over. Navigation is followed by reading the
 * started intent and building the target activity.
 */
package com.selnodor.casecam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceGeocoder.class})
public class EditActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The geocoder's static state carries over between tests, so it is reset before each one.
        DeviceGeocoder.addresses = Collections.emptyList();
        DeviceGeocoder.error = null;
        Device.prepare();
        prefs = Device.preferences();
    }

    /** Follows the intent that the activity started, as Android would. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
        // Asserts that the intent names the expected class, then builds that activity with the
        // same intent, so whatever the intent carries reaches the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup();
    }

    /** Opens the case details from the camera screen's edit button. */
    private static ActivityController<EditActivity> openCaseDetails() throws Exception {
        Activity camera = Device.launch().get();
        camera.findViewById(R.id.edit_button).performClick();
        return follow(camera, EditActivity.class);
    }

    private static void menu(Activity activity, int item) {
        // Runs the options menu item as if it were chosen and fails if the activity did not handle
        // it; idling lets posted work finish.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void caseDetailsLoadSaveResetAndClear() throws Exception {
        // A saved label_casenumber overrides that field's label. The description field, with no
        // saved label, keeps its default Description.
        prefs.edit().putString("casenumber", "A12").putString("description", "Burglary").putString("address", "1 Main St")
                .putString("photonumber", "047").putString("label_casenumber", "Incident").commit();
        ActivityController<EditActivity> controller = openCaseDetails();
        EditActivity activity = controller.get();
        assertEquals("Incident", text(activity, R.id.caseNumberLabel));
        assertEquals("Description", text(activity, R.id.descriptionLabel));
        assertEquals("A12", text(activity, R.id.caseNumberEdit));
        assertEquals("Burglary", text(activity, R.id.descriptionEdit));
        assertEquals("1 Main St", text(activity, R.id.addressEdit));

        // The view at index 1 in the photo number's parent resets the number, which is expected to
        // read 001.
        View photoNumber = activity.findViewById(R.id.photoNumberEdit);
        ((ViewGroup) photoNumber.getParent()).getChildAt(1).performClick();
        assertEquals("001", text(activity, R.id.photoNumberEdit));
        ((EditText) activity.findViewById(R.id.caseNumberEdit)).setText("B7");
        ((EditText) activity.findViewById(R.id.descriptionEdit)).setText("");
        // Saving happens on pause. The new case number and 001 are stored, and the emptied
        // description removes its key instead of storing an empty string.
        controller.pause();
        assertEquals("B7", prefs.getString("casenumber", null));
        assertEquals("001", prefs.getString("photonumber", null));
        assertFalse(prefs.contains("description"));

        controller.resume();
        // Clear entries empties the case fields but leaves the photo number at 001.
        menu(activity, R.id.action_clear_entries);
        assertEquals("", text(activity, R.id.caseNumberEdit));
        assertEquals("", text(activity, R.id.addressEdit));
        assertEquals("001", text(activity, R.id.photoNumberEdit));
    }

    @Test
    public void liveLocationInFeetOrMetersAndCompass() throws Exception {
        ActivityController<EditActivity> controller = openCaseDetails();
        EditActivity activity = controller.get();
        // An altitude of 100 m shows as 328 ft (100 × 3.2808 = 328.08), and an accuracy of 10 m as
        // 32 ft (32.8 with the fraction dropped, not rounded to 33).
        Location fix = Device.fix(40.5, -74.25, 100, 10);
        Device.locationService.onLocationChanged(fix);
        assertEquals("40.5", text(activity, R.id.latitudeTextView));
        assertEquals("-74.25", text(activity, R.id.longitudeTextView));
        assertEquals("328 ft", text(activity, R.id.altitudeTextView));
        assertEquals("32 ft", text(activity, R.id.accuracyTextView));

        // measurement_type 1 selects meters. Pause and resume let the activity read it again, and
        // a fresh fix then redraws the values in meters.
        prefs.edit().putInt("measurement_type", 1).commit();
        controller.pause().resume();
        Device.locationService.onLocationChanged(fix);
        assertEquals("100 m", text(activity, R.id.altitudeTextView));
        assertEquals("10 m", text(activity, R.id.accuracyTextView));

        // Held flat with its top facing east.
        Device.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        Device.sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        assertEquals("90.0", text(activity, R.id.compassTextView));
    }

    /** The lookup's background work runs, then its result reaches the screen. */
    private static void finish(PausedExecutorService background) {
        // Runs the lookup's queued background work, then idles the main looper so its result
        // reaches the views.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addressLookupFillsFieldOrTellsWhy() throws Exception {
        // Async tasks go to a paused executor, so the test can see the in-progress state before
        // the work runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        EditActivity activity = openCaseDetails().get();
        Device.locationService.onLocationChanged(Device.fix(40.5, -74.25, 0, 0));
        // Two address lines and a phone number, which are expected to be joined with newlines in
        // that order.
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        address.setAddressLine(1, "Springfield");
        address.setPhone("555-0100");
        View button = activity.findViewById(R.id.addressButton);

        DeviceGeocoder.addresses = Arrays.asList(address);
        button.performClick();
        // While the lookup waits, the field shows Searching… and the button is disabled, so no
        // second request can start.
        assertEquals("Searching…", text(activity, R.id.addressEdit));
        assertFalse(button.isEnabled());
        finish(background);
        // The lookup is asked about the coordinates of the latest fix.
        assertArrayEquals(new double[]{40.5, -74.25}, DeviceGeocoder.askedAbout, 0);
        assertEquals("1 Main St\nSpringfield\n555-0100", text(activity, R.id.addressEdit));
        assertTrue(button.isEnabled());

        // An empty result and a network error give different messages, and the button is enabled
        // again after either.
        DeviceGeocoder.addresses = Collections.emptyList();
        button.performClick();
        finish(background);
        assertEquals("Address not available", text(activity, R.id.addressEdit));

        DeviceGeocoder.error = new IOException("no network");
        button.performClick();
        finish(background);
        assertEquals("Unable to retrieve the address", text(activity, R.id.addressEdit));
        assertTrue(button.isEnabled());
    }

    @Test
    public void preferencesSaveLabelsAndUnit() throws Exception {
        // A saved label appears in the preferences screen's edit field, and feet is the unit
        // checked by default.
        prefs.edit().putString("label_description", "Summary").commit();
        EditActivity edit = openCaseDetails().get();
        menu(edit, R.id.action_preferences);
        ActivityController<PreferenceActivity> controller = follow(edit, PreferenceActivity.class);
        PreferenceActivity activity = controller.get();
        assertEquals("Summary", text(activity, R.id.descriptionLabelEdit));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_feet)).isChecked());

        ((EditText) activity.findViewById(R.id.caseNumberLabelEdit)).setText("Incident");
        ((EditText) activity.findViewById(R.id.descriptionLabelEdit)).setText("");
        // The unit is saved as soon as it is clicked, while the labels wait for pause. Emptying a
        // label removes its key.
        activity.findViewById(R.id.radio_meters).performClick();
        assertEquals(1, prefs.getInt("measurement_type", -1));
        controller.pause();
        assertEquals("Incident", prefs.getString("label_casenumber", null));
        assertFalse(prefs.contains("label_description"));

        controller.resume();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_meters)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_feet)).isChecked());
        // A fresh case details screen reads the labels again: Incident for the case number, and
        // Description once the custom description label is gone.
        EditActivity again = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals("Incident", text(again, R.id.caseNumberLabel));
        assertEquals("Description", text(again, R.id.descriptionLabel));
    }

    @Test
    public void aboutShowsVersionFromPackage() throws Exception {
        EditActivity activity = openCaseDetails().get();
        menu(activity, R.id.action_about);
        // Read from the most recent dialog, since the about screen opens as a dialog over the
        // activity.
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.aboutVersion);
        assertEquals("Version 1.0 - 1", version.getText().toString());
    }
}
