/*
 * Lets the user rename the three field labels shown in EditActivity and choose feet or meters.
 * Labels are loaded in onResume and saved in onPause, where a blank label removes its key so
 * EditActivity falls back to its built-in label. The unit is written as soon as a radio button is
 * clicked: 0 for feet, 1 for meters.
 */
package com.selnodor.casecam;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnodor.casecam.analytics.TrackerType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PreferenceActivity extends Activity {

    private static final String logTag = PreferenceActivity.class.getName();

    /**
     * Same rule as the EditActivity helper: an empty string deletes the preference instead of
     * storing it.
     */
    private void storePreference(SharedPreferences.Editor editor, int name, String value) {
        if (value.length() == 0)
            editor.remove(this.getResources().getString(name));
        else
            editor.putString(this.getResources().getString(name), value);
    }

    /**
     * Checks one button and unchecks the other by hand, then saves the choice right away with
     * apply; onPause writes only the labels.
     */
    private void setMeasurementUnit(boolean imperial) {
        ((RadioButton)findViewById(R.id.radio_feet)).setChecked(imperial);
        ((RadioButton)findViewById(R.id.radio_meters)).setChecked(!imperial);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(this.getResources().getString(R.string.pref_measurement_type), imperial ? 0 : 1);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        this.overridePendingTransition(R.anim.lefttorightenter, R.anim.lefttorightexit);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        // Fire off an analytics hit...
        Tracker tracker = ((CasecamApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("Preference Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing label reads as null, which leaves the edit field empty, so the default label
        // stays in effect.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.caseNumberLabelEdit)).setText(settings.getString(getResources().getString(R.string.pref_label_casenumber), null));
        ((TextView) findViewById(R.id.descriptionLabelEdit)).setText(settings.getString(getResources().getString(R.string.pref_label_description), null));
        ((TextView) findViewById(R.id.addressLabelEdit)).setText(settings.getString(getResources().getString(R.string.pref_label_address), null));

        // With no saved unit, the default 0 checks feet. A value other than 0 or 1 would leave
        // both buttons unchecked.
        int savedValue = settings.getInt(getResources().getString(R.string.pref_measurement_type), 0);
        ((RadioButton)findViewById(R.id.radio_feet)).setChecked(savedValue == 0);
        ((RadioButton)findViewById(R.id.radio_meters)).setChecked(savedValue == 1);
    }

    @Override
    protected void onPause() {
        // All three labels are written through storePreference before super.onPause runs.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        storePreference(editor, R.string.pref_label_casenumber, ((TextView) findViewById(R.id.caseNumberLabelEdit)).getText().toString());
        storePreference(editor, R.string.pref_label_description, ((TextView) findViewById(R.id.descriptionLabelEdit)).getText().toString());
        storePreference(editor, R.string.pref_label_address, ((TextView) findViewById(R.id.addressLabelEdit)).getText().toString());
        editor.apply();

        super.onPause();
    }

    @Override
    public boolean onNavigateUp() {
        boolean result = super.onNavigateUp();
        this.overridePendingTransition(R.anim.lefttorightenter, R.anim.lefttorightexit);
        return result;
    }

    public void onFeetClick(View view) {
        setMeasurementUnit(true);
    }

    public void onMetersClick(View view) {
        setMeasurementUnit(false);
    }
}
