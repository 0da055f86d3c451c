/*
 * Displays the live camera preview. setCamera stores the camera and registers for surface
 * callbacks; when the surface is created, the camera is pointed at it and the preview started.
 */
package com.selnodor.casecam;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String logTag = CameraPreview.class.getName();

	private Camera camera;

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context) {
		super(context);
	}

	/**
	 * Stops the preview and forgets the camera but does not release it; the owning activity
	 * releases the camera itself.
	 */
	public void stopPreview()
	{
		if (camera != null) {
			camera.stopPreview();
			camera = null;
		}
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
		getHolder().addCallback(this);
	}

	// SurfaceHolder.Callback
	public void surfaceCreated(SurfaceHolder holder) {
		// Without a camera the surface is left blank. A failure to attach or start the preview is
		// logged and shown in an error dialog.
		if (camera != null)	{
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception ex) {
				String msg = getContext().getString(R.string.error_setting_camera_preview);
				Log.e(logTag, msg, ex);
				ErrorDialog.showError(getContext(), msg, ex);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
