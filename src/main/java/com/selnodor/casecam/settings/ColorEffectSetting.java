/*
 * Color effect choice in the shared SettingControl flow: the base class reads the title, labels,
 * icons and effect strings from resources here, checks them against the camera's supported
 * effects, and calls applyValue with the picked index.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

import java.util.List;

public class ColorEffectSetting extends SettingControl {
    @Override
    protected void applyValue(int checked) {
        Camera.Parameters params = getCamera().getParameters();
        // checked indexes the values array read from coloreffect_modes, so that array must line up
        // entry for entry with the label and icon arrays.
        params.setColorEffect(values[checked]);
        getCamera().setParameters(params);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.coloreffect_mode);
    }

    @Override
    protected String[] getLabels() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.coloreffect_items));
    }

    @Override
    protected int[] getIcons() {
        return getResourceIds(getContext().getResources().obtainTypedArray(R.array.coloreffect_icons));
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_color_effect);
    }

    @Override
    protected String[] getValues() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.coloreffect_modes));
    }

    @Override
    protected String getCurrentValue() {
        return getCamera().getParameters().getColorEffect();
    }

    @Override
    protected List<String> getSupportedValues() {
        return getCamera().getParameters().getSupportedColorEffects();
    }
}
