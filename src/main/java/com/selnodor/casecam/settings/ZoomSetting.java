/*
 * Zoom level as a RangeSetting with min fixed at 0, so slider progress equals the camera zoom
 * index and the range runs up to getMaxZoom.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

public class ZoomSetting extends RangeSetting {
    private static final String TAG = ZoomSetting.class.getName();

    @Override
    public void applyValue(int value) {
        Camera.Parameters params = camera.getParameters();
        // A saved value of 0, the default when none is stored, selects zoom index 0, the unzoomed
        // view.
        params.setZoom(value);
        camera.setParameters(params);
    }

    @Override
    public String getLabel() {
        return getContext().getString(R.string.zoom_label);
    }

    @Override
    public int getCurrent() {
        return camera.getParameters().getZoom();
    }

    @Override
    public int getMin(){
        return 0;
    }
    @Override
    protected int getMax(){
        return camera.getParameters().getMaxZoom();
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_zoom);
    }
}
