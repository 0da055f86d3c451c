/*
 * Flash mode selector in the SettingControl flow, mapping resource labels and icons to camera
 * flash mode strings.
 */
package com.selnodor.casecam.settings;

import android.hardware.Camera;

import com.selnodor.casecam.R;

import java.util.ArrayList;
import java.util.List;

public class FlashSetting extends SettingControl {

    @Override
    protected void applyValue(int checked) {
        // Switch the flash off briefly before applying the new mode
        Camera.Parameters params = getCamera().getParameters();
        // The same Parameters object is reused for both writes, so only the flash mode differs
        // between them.
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        getCamera().setParameters(params);
        try {
            // A 100 ms pause sits between the off write and the new mode; an interrupt just cuts
            // it short and is ignored.
            Thread.sleep(100, 0);
        } catch (InterruptedException ie) {
        }
        params.setFlashMode(values[checked]);
        getCamera().setParameters(params);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.flash_mode);
    }

    @Override
    protected String[] getLabels() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.flash_items));
    }

    @Override
    protected int[] getIcons() {
        return getResourceIds(getContext().getResources().obtainTypedArray(R.array.flash_icons));
    }

    @Override
    protected String getPrefKey() {
        return getContext().getResources().getString(R.string.pref_camera_flash);
    }

    @Override
    protected String[] getValues() {
        return readStrings(getContext().getResources().obtainTypedArray(R.array.flash_modes));
    }

    @Override
    protected String getCurrentValue() {
        return getCamera().getParameters().getFlashMode();
    }

    @Override
    protected List<String> getSupportedValues() {
        List<String> supported = getCamera().getParameters().getSupportedFlashModes();
        // A camera without flash reports null; the empty list makes isValueSupported false for
        // every index and greys out every dialog entry.
        return supported == null ? new ArrayList<>() : supported;
    }
}
