/*
 * Camera autofocus callback that asks the owning activity to take a photo once focus succeeds; a
 * failed focus does nothing.
 */
package com.selnodor.casecam;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
    final CameraActivity cameraActivity;

    AutoFocusListener(CameraActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            cameraActivity.capturePhoto(true);
        }
    }
}
