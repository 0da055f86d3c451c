/*
 * Scene mode selector in the SettingControl flow: the base class restores the saved index, checks
 * its mode string against the camera's supported scene modes, applies it through applyValue and
 * sets the button icon from the current scene mode.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

import java.util.List;

public class SceneSetting extends SettingControl {

    @Override
    protected void applyValue(int checked) {
        Camera.Parameters params = getCamera().getParameters();
        // values[checked] is the mode string at the same index as the label shown in the dialog.
        params.setSceneMode(values[checked]);
        getCamera().setParameters(params);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.scene_mode);
    }

    @Override
    protected String[] getLabels() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.scene_items));
    }

    @Override
    protected int[] getIcons() {
        return getResourceIds(getContext().getResources().obtainTypedArray(R.array.scene_icons));
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_scene);
    }

    @Override
    protected String[] getValues() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.scene_modes));
    }

    @Override
    protected String getCurrentValue() {
        return getCamera().getParameters().getSceneMode();
    }

    @Override
    protected List<String> getSupportedValues() {
        return getCamera().getParameters().getSupportedSceneModes();
    }
}
