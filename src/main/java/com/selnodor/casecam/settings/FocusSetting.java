/*
 * Focus mode selector in the SettingControl flow: labels, icons and mode strings come from the
 * focus resource arrays. The index picked in the dialog, or restored from preferences, selects the
 * mode string, and the camera's supported focus modes decide which entries can be used.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

import java.util.List;

public class FocusSetting extends SettingControl {
    @Override
    protected void applyValue(int checked) {
        Camera.Parameters params = getCamera().getParameters();
        params.setFocusMode(values[checked]);
        getCamera().setParameters(params);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.focus_mode);
    }

    @Override
    protected String[] getLabels() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.focus_items));
    }

    @Override
    protected int[] getIcons() {
        return getResourceIds(getContext().getResources().obtainTypedArray(R.array.focus_icons));
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_focus);
    }

    @Override
    protected String[] getValues() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.focus_modes));
    }

    @Override
    public String getCurrentValue() {
        // refreshButton matches this string against the values array to pick the button icon.
        return getCamera().getParameters().getFocusMode();
    }

    @Override
    protected List<String> getSupportedValues() {
        return getCamera().getParameters().getSupportedFocusModes();
    }
}
