/*
 * Robolectric shadow of android.hardware.Camera, driven by static fields that tests set before
 * launch and read afterwards. open either returns null or the shadow's camera 0, and records the
 * result in opened. setParameters can be made to fail on metering areas. takePicture calls the
 * callbacks at once with the test's bytes.
 */
package com.selnodor.casecam;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera as a device would run it: it may be missing, it may reject metering areas, and its
 * takePicture hands over the JPEG that the test gives, noting whether the locks were held.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /**
     * These fields are static and outlive one test, which is why Device.prepare calls reset first.
     */
    static boolean missing;
    static boolean rejectsAreas;
    static byte[] jpeg;
    static Camera opened;
    static boolean exposureLockedWhenTaken;
    static boolean whiteBalanceLockedWhenTaken;

    @RealObject
    private Camera realCamera;

    static void reset() {
        missing = rejectsAreas = exposureLockedWhenTaken = whiteBalanceLockedWhenTaken = false;
        // An empty array, not null, until a test supplies an image.
        jpeg = new byte[0];
        opened = null;
    }

    /** The parameters the camera keeps from one opening to the next, to set as a device reports them. */
    static Camera.Parameters parameters() {
        return ShadowCamera.open(0).getParameters();
    }

    @Implementation
    protected static Camera open() {
        // opened is null when missing is set, so a test that reads it after a failed open gets
        // null.
        opened = missing ? null : ShadowCamera.open(0);
        return opened;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        // Throws only when metering areas are being set, so other parameter changes still succeed.
        if (rejectsAreas && parameters.getMeteringAreas() != null)
            throw new RuntimeException("setParameters failed");
        super.setParameters(parameters);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
        // Read before any callback runs, so the flags record the locks as they were at capture,
        // even if the app clears them in a callback.
        exposureLockedWhenTaken = realCamera.getParameters().getAutoExposureLock();
        whiteBalanceLockedWhenTaken = realCamera.getParameters().getAutoWhiteBalanceLock();
        shutter.onShutter();
        // Runs synchronously and ignores the raw callback; the shutter and picture callbacks must
        // not be null.
        picture.onPictureTaken(jpeg, realCamera);
    }
}
