/*
 * Exposure compensation as a slider range built on RangeSetting: the bounds and current value come
 * from the camera parameters, the chosen step is written back with setParameters, and the
 * auto-exposure lock can be toggled separately.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

public class ExposureSetting extends RangeSetting {
    private static final String TAG = ExposureSetting.class.getName();

    /**
     * value is the compensation itself, not an offset from min.
     */
    @Override
    public void applyValue(int value) {
        Camera.Parameters params = camera.getParameters();
        params.setExposureCompensation(value);
        camera.setParameters(params);
    }

    @Override
    public String getLabel() {
        return getContext().getString(R.string.exposure_label);
    }

    @Override
    public int getCurrent() {
        // RangeSetting subtracts min from this, so if min is -12, a current compensation of 3
        // gives slider progress 15.
        return camera.getParameters().getExposureCompensation();
    }

    @Override
    public int getMin() {
        return camera.getParameters().getMinExposureCompensation();
    }

    @Override
    protected int getMax() {
        return camera.getParameters().getMaxExposureCompensation();
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_exposure);
    }

    /**
     * Freezes auto exposure only where the camera reports lock support; otherwise the parameters
     * are left unchanged.
     */
    public void lockAutoExposure() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(true);
            camera.setParameters(parameters);
        }
    }

    /**
     * Counterpart of lockAutoExposure, under the same support check.
     */
    public void unlockAutoExposure() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
            camera.setParameters(parameters);
        }
    }
}
