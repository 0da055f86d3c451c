/*
 * Shared base for list-style camera settings shown as an icon button and a choice dialog. attach
 * loads the title, labels, icons and mode strings from the subclass, reapplies the saved index if
 * the camera supports it, and sets the button icon. showDialog lists every entry, greying out
 * unsupported ones, and SettingClickListener feeds the chosen index back into applyValue,
 * saveValue and refreshButton.
 */
package com.selnodor.casecam.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.selnodor.casecam.R;

import java.util.List;

abstract class SettingControl {
    private static final String TAG = SettingControl.class.getName();
    /**
     * Camera mode strings; index i matches labels[i] and icons[i].
     */
    protected String[] values;
    private ImageButton button;
    private SharedPreferences prefs;
    private String title;
    private String[] labels;
    private int[] icons;
    private Camera camera;

    void saveValue(int checked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getPrefKey(), checked);
        editor.apply();
    }

    /**
     * Maps an index to its mode string and checks it against the camera's list; a null list counts
     * as unsupported.
     */
    final boolean isValueSupported(int checked) {
        String value = values[checked];
        List<String> list = getSupportedValues();
        return list != null && list.contains(value);
    }

    private int loadSavedIndex(){
        // With nothing saved the index defaults to 0, the first entry.
        return prefs.getInt(getPrefKey(), 0);
    }

    protected Camera getCamera(){
        return camera;
    }

    protected abstract void applyValue(int checked);

    public void showDialog(Activity activity){
        List<String> list = getSupportedValues();
        Boolean[] enabled = new Boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            enabled[i] = list.contains(values[i]);
        }
        new SettingDialog(activity, title, labels, icons, enabled, new SettingClickListener(this)).show();
    }

    public void attach(Camera camera, ImageButton button){
        this.camera = camera;
        // The button is stored before the getters below run, since getContext reads it; it must be
        // non-null here.
        this.button = button;
        title = getTitle();
        labels = getLabels();
        icons = getIcons();
        values = getValues();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int checked = loadSavedIndex();
        // A saved index the camera does not support is skipped, leaving the camera's own value in
        // place.
        if(isValueSupported(checked)){
            applyValue(checked);
        }
        refreshButton();
    }

    protected int[] getResourceIds(TypedArray a) {
        int[] ids = new int[a.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = a.getResourceId(i, 0);
        }
        // The TypedArray is recycled once read, so callers must not use it afterwards.
        a.recycle();
        return ids;
    }

    protected abstract String getTitle();

    protected String[] readStrings(TypedArray a) {
        String[] values = new String[a.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = a.getString(i);
        }
        a.recycle();
        return values;
    }

    protected abstract String[] getLabels();

    protected abstract int[] getIcons();

    protected abstract String getPrefKey();

    protected Context getContext() {
        return button.getContext();
    }

    protected abstract String[] getValues();

    protected abstract String getCurrentValue();

    protected abstract List<String> getSupportedValues();

    public void refreshButton() {
        String currentValue= getCurrentValue();
        if(currentValue!=null) {
            // Falls back to the first icon when the camera reports a mode that is not in the
            // values array.
            int icon = icons[0];
            for (int i = 0; i < labels.length; i++) {
                if (currentValue.equals(values[i])) {
                    icon = icons[i];
                }
            }
            if(button!=null) {
                button.setImageResource(icon);
                button.setColorFilter(getContext().getResources().getColor(R.color.button_filter), PorterDuff.Mode.MULTIPLY);
                button.setEnabled(true);
            }
        }else{
            // Setting not available on this camera: hide the button
            if(button!=null) {
                button.setImageResource(R.color.transparent);
                button.setEnabled(false);
                button.setVisibility(View.GONE);
            }
        }
    }
}
