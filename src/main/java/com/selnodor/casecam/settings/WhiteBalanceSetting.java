/*
 * White balance selector in the SettingControl flow, with resource arrays for labels, icons and
 * mode strings and the camera's supported list deciding which entries can be chosen. It also
 * offers locking and unlocking of the automatic white balance, each done only when the camera
 * reports lock support.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

import java.util.List;

public class WhiteBalanceSetting extends SettingControl {
    @Override
    protected void applyValue(int checked) {
        Camera.Parameters params = getCamera().getParameters();
        params.setWhiteBalance(values[checked]);
        // checked indexes the values read from whitebalance_modes, which follow the same order as
        // the dialog labels.
        getCamera().setParameters(params);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.whitebalance_mode);
    }

    @Override
    protected String[] getLabels() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.whitebalance_items));
    }

    @Override
    protected int[] getIcons() {
        return getResourceIds(getContext().getResources().obtainTypedArray(R.array.whitebalance_icons));
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_white_balance);
    }

    @Override
    protected String[] getValues() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.whitebalance_modes));
    }

    @Override
    protected String getCurrentValue() {
        return getCamera().getParameters().getWhiteBalance();
    }

    @Override
    protected List<String> getSupportedValues() {
        return getCamera().getParameters().getSupportedWhiteBalance();
    }


    /**
     * Freezes automatic white balance; on cameras without lock support the parameters are left
     * unchanged.
     */
    public void lockWhiteBalance() {
        Camera.Parameters parameters = getCamera().getParameters();
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(true);
            getCamera().setParameters(parameters);
        }
    }

    /**
     * Releases the lock set by lockWhiteBalance, under the same support check.
     */
    public void unlockWhiteBalance() {
        Camera.Parameters parameters = getCamera().getParameters();
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            parameters.setAutoWhiteBalanceLock(false);
            getCamera().setParameters(parameters);
        }
    }

}
