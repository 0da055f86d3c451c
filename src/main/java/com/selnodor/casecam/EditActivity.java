/*
 * Edits the case details that go with photos and shows live position and compass readings. Case
 * number, description, address and photo number are loaded from the default shared preferences in
 * onResume and written back in onPause, where an empty field removes its key. The field labels and
 * the unit choice are also read here, but they are edited in PreferenceActivity. Location and
 * orientation services, bound between onStart and onStop, call back into this activity. It keeps
 * the last latitude and longitude for the address lookup and formats altitude, accuracy and
 * heading for display.
 */
package com.selnodor.casecam;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnodor.casecam.analytics.TrackerType;
import com.selnodor.casecam.services.AddressLookupTask;
import com.selnodor.casecam.services.LocationConnection;
import com.selnodor.casecam.services.LocationService;
import com.selnodor.casecam.services.LocationUpdateListener;
import com.selnodor.casecam.services.OrientationConnection;
import com.selnodor.casecam.services.OrientationListener;
import com.selnodor.casecam.services.SensorService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EditActivity extends Activity implements LocationUpdateListener, OrientationListener {

    private static final String logTag = EditActivity.class.getName();

    /**
     * Set in onStart by comparing the current orientation with the device's natural one; decides
     * which heading the compass field shows.
     */
    private boolean isDefaultOrientation;

    private ServiceConnection locationConnection;

    private ServiceConnection sensorConnection;

    private AboutDialogFragment aboutDialog;

    /**
     * Last reported latitude. It stays 0.0 until the first location update and is what the address
     * lookup uses.
     */
    private double latitude;

    /**
     * Last reported longitude, with the same rules as latitude.
     */
    private double longitude;

    /**
     * 0 means feet and 1 means meters, as written by PreferenceActivity; read in onResume.
     */
    private int measurementType;

    /**
     * Infers how the device is held by default from the current rotation and configuration. A
     * screen that is landscape at rotation 0 or 180, or portrait at 90 or 270, is naturally
     * landscape; every other case is portrait. For example, rotation 90 with a portrait
     * configuration gives landscape.
     */
    private int getNaturalOrientation() {
        int naturalOrientation;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Configuration config = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT))
            naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
        else
            naturalOrientation = Configuration.ORIENTATION_PORTRAIT;

        return naturalOrientation;
    }

    /**
     * Scales, then truncates toward zero, e.g. 100 m gives 328.08 and returns 328 ft.
     */
    private long metersToFeet(long meters) {
        return (long) (meters * 3.2808);
    }

    /**
     * An empty value removes the key rather than saving an empty string, so the next read falls
     * back to its default.
     */
    private void storePreference(SharedPreferences.Editor editor, int name, String value) {
        if (value.length() == 0)
            editor.remove(this.getResources().getString(name));
        else
            editor.putString(this.getResources().getString(name), value);
    }

    public void onPreferencesClick(MenuItem item) {
        Intent myIntent = new Intent(this, PreferenceActivity.class);
        startActivity(myIntent);
        this.overridePendingTransition(R.anim.righttoleftenter, R.anim.righttoleftexit);
    }

    public void onAboutClick(MenuItem item) {
        // The dialog fragment is created once and reused on later clicks.
        if (aboutDialog == null) {
            Log.d(logTag, "Creating new AboutDialogFragment()");
            aboutDialog = new AboutDialogFragment();
        }

        FragmentManager manager = getFragmentManager();
        aboutDialog.show(manager, null);
    }

    public void onClearEntriesClick(MenuItem item) {
        ((TextView) findViewById(R.id.caseNumberEdit)).setText("");
        ((TextView) findViewById(R.id.descriptionEdit)).setText("");
        ((TextView) findViewById(R.id.addressEdit)).setText("");
    }

    /**
     * Resets the number to 1, padded with leading zeros to the length of the current text. For
     * example, "042" becomes "001" and "7" becomes "1"; an empty field also gives "1".
     */
    public void onPhotoNumberResetClick(View view) {
        String photoNumberString = ((TextView)findViewById(R.id.photoNumberEdit)).getText().toString();
        StringBuilder photoNumber = new StringBuilder();
        photoNumber.append("1");

        while (photoNumber.length() < photoNumberString.length())
            photoNumber.insert(0,"0");

        ((TextView)findViewById(R.id.photoNumberEdit)).setText(photoNumber.toString());
    }

    /**
     * Shows a searching message and disables the button, then starts the lookup with the last
     * known coordinates, which are 0.0 and 0.0 if no update has arrived yet. The task receives the
     * field and the button.
     */
    public void onLoadAddressClick(View view) {
        TextView addressField = (TextView) findViewById(R.id.addressEdit);
        addressField.setText(getString(R.string.searching));

        ImageButton addressButton = (ImageButton) findViewById(R.id.addressButton);
        addressButton.setEnabled(false);

        AddressLookupTask addressLookupTask = new AddressLookupTask(this, addressField, addressButton);
        addressLookupTask.execute(latitude, longitude);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Made once here so that onStart binds, and onStop unbinds, the same connection objects.
        locationConnection = new LocationConnection(this);
        sensorConnection = new OrientationConnection(this);

        // Fire off an analytics hit...
        Tracker tracker = ((CasecamApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("Edit Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Labels fall back to the built-in strings when none are saved, and the photo number falls
        // back to "001".
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.caseNumberLabel)).setText(settings.getString(getResources().getString(R.string.pref_label_casenumber), getResources().getString(R.string.case_number)));
        ((TextView) findViewById(R.id.descriptionLabel)).setText(settings.getString(getResources().getString(R.string.pref_label_description), getResources().getString(R.string.description)));
        ((TextView) findViewById(R.id.addressLabel)).setText(settings.getString(getResources().getString(R.string.pref_label_address), getResources().getString(R.string.address)));
        ((TextView) findViewById(R.id.photoNumberEdit)).setText(settings.getString(getResources().getString(R.string.pref_photonumber), "001"));
        ((TextView) findViewById(R.id.caseNumberEdit)).setText(settings.getString(getResources().getString(R.string.pref_casenumber), ""));
        ((TextView) findViewById(R.id.descriptionEdit)).setText(settings.getString(getResources().getString(R.string.pref_description), ""));
        ((TextView) findViewById(R.id.addressEdit)).setText(settings.getString(getResources().getString(R.string.pref_address), ""));

        // Read on every resume, so a unit changed in PreferenceActivity applies on return. The
        // readings below show "???" until the first callbacks arrive.
        measurementType = settings.getInt(getResources().getString(R.string.pref_measurement_type), 0);

        ((TextView) findViewById(R.id.latitudeTextView)).setText("???");
        ((TextView) findViewById(R.id.longitudeTextView)).setText("???");
        ((TextView) findViewById(R.id.altitudeTextView)).setText("???");
        ((TextView) findViewById(R.id.accuracyTextView)).setText("???");
        ((TextView) findViewById(R.id.compassTextView)).setText("???");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved on every pause so the fields survive leaving the screen; apply writes them in the
        // background.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // A cleared field removes its key, so it comes back as its default on the next resume.
        storePreference(editor, R.string.pref_photonumber, ((TextView) findViewById(R.id.photoNumberEdit)).getText().toString());
        storePreference(editor, R.string.pref_casenumber, ((TextView) findViewById(R.id.caseNumberEdit)).getText().toString());
        storePreference(editor, R.string.pref_description, ((TextView) findViewById(R.id.descriptionEdit)).getText().toString());
        storePreference(editor, R.string.pref_address, ((TextView) findViewById(R.id.addressEdit)).getText().toString());

        editor.apply();
    }

    @Override
    public boolean onNavigateUp() {
        boolean result = super.onNavigateUp();
        this.overridePendingTransition(R.anim.lefttorightenter, R.anim.lefttorightexit);
        return result;
    }

    @Override
    public void onBackPressed() {
        // The slide is set before going back, whereas onNavigateUp sets it after; both use the
        // left-to-right animation that mirrors the right-to-left entry.
        this.overridePendingTransition(R.anim.lefttorightenter, R.anim.lefttorightexit);
        super.onBackPressed();
    }

    @Override
    public void onLocationUpdate(double latitude, double longitude, double altitude, float accuracy, long time, String provider) {
        // Kept for onLoadAddressClick.
        this.latitude = latitude;
        this.longitude = longitude;
        String distanceLabel;
        // Values are rounded to whole meters first and only then converted. For example, 152.6 m
        // rounds to 153, and 153 × 3.2808 = 501.96 truncates to 501 feet.
        long altitudeDisplay = Math.round(altitude);
        long accuracyDisplay = Math.round(accuracy);

        // Any value other than 0 is treated as meters.
        if (measurementType == 0)
            distanceLabel = getResources().getString(R.string.feet);
        else
            distanceLabel = getResources().getString(R.string.meters);

        if (measurementType == 0) {
            altitudeDisplay = metersToFeet(altitudeDisplay);
            accuracyDisplay = metersToFeet(accuracyDisplay);
        }

        ((TextView) findViewById(R.id.latitudeTextView)).setText(Double.toString(latitude));
        ((TextView) findViewById(R.id.longitudeTextView)).setText(Double.toString(longitude));
        ((TextView) findViewById(R.id.altitudeTextView)).setText(String.format("%d %s", altitudeDisplay, distanceLabel));
        ((TextView) findViewById(R.id.accuracyTextView)).setText(String.format("%d %s", accuracyDisplay, distanceLabel));
    }

    @Override
    public void onOrientationChanged(float heading, float remappedHeading) {
        // Negative headings are moved into the 0 to 360 range, e.g. -30 becomes 330.
        if (heading < 0)
            heading += 360;

        if (remappedHeading < 0)
            remappedHeading += 360;

        // Uses the raw heading in the natural orientation and the remapped one otherwise.
        // Math.round of a float gives an int, which Float.toString prints with a trailing ".0",
        // e.g. 329.6 shows as "330.0".
        if (isDefaultOrientation)
            ((TextView)findViewById(R.id.compassTextView)).setText(Float.toString(Math.round(heading)));
        else
            ((TextView)findViewById(R.id.compassTextView)).setText(Float.toString(Math.round(remappedHeading)));
    }

    @Override
    protected void onStart() {
        super.onStart();

        int orientation = getResources().getConfiguration().orientation;
        // Recomputed on every start, before the sensor service is bound, so the first heading
        // callback already uses it.
        this.isDefaultOrientation = orientation == getNaturalOrientation();

        bindService(new Intent(getBaseContext(), LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getBaseContext(), SensorService.class), sensorConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(locationConnection);
        unbindService(sensorConnection);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
