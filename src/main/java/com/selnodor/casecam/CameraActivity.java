/*
 * Runs the main capture screen. onResume opens the camera, attaches each setting object to it and
 * hands it to the CameraPreview view; onPause stops the preview and releases the camera, so the
 * camera is held only while the activity is in the foreground. A capture click either autofocuses
 * first or goes straight to capturePhoto, which locks exposure and white balance and takes a JPEG.
 * onPictureTaken then saves the JPEG, restarts the preview and unlocks both settings. Location and
 * orientation services, bound between onStart and onStop, keep filling one LocationSnapshot that
 * is passed along with each saved photo.
 */
package com.selnodor.casecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnodor.casecam.settings.ColorEffectSetting;
import com.selnodor.casecam.settings.ExposureSetting;
import com.selnodor.casecam.settings.FlashSetting;
import com.selnodor.casecam.settings.FocusSetting;
import com.selnodor.casecam.settings.SceneSetting;
import com.selnodor.casecam.settings.WhiteBalanceSetting;
import com.selnodor.casecam.settings.ZoomSetting;
import com.selnodor.casecam.analytics.TrackerType;
import com.selnodor.casecam.services.LocationConnection;
import com.selnodor.casecam.services.LocationService;
import com.selnodor.casecam.services.LocationSnapshot;
import com.selnodor.casecam.services.LocationUpdateListener;
import com.selnodor.casecam.services.OrientationConnection;
import com.selnodor.casecam.services.OrientationListener;
import com.selnodor.casecam.services.SensorService;
import com.selnodor.casecam.util.MyControlBar;
import com.selnodor.casecam.util.PhotoFiles;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity implements Camera.PictureCallback, Camera.ShutterCallback, LocationUpdateListener, OrientationListener {

    private static final String logTag = CameraActivity.class.getName();

    private FlashSetting flashSetting;

    private ExposureSetting exposureSetting;

    private ZoomSetting zoomSetting;

    private SceneSetting sceneSetting;

    private WhiteBalanceSetting whiteBalanceSetting;

    private ColorEffectSetting colorEffectSetting;

    private FocusSetting focusSetting;

    private ServiceConnection locationConnection;

    private ServiceConnection sensorConnection;

    /**
     * Null while the activity is paused or when opening failed; onResume reopens it and onPause
     * releases it.
     */
    private Camera camera;

    /**
     * One snapshot shared by the location and orientation callbacks; whatever it holds at save
     * time goes to PhotoFiles.savePhoto with the picture.
     */
    private LocationSnapshot locationData;

    private CameraPreview cameraPreview;

    /**
     * Shows the stored case number and photo number in the headers. With nothing saved yet, the
     * case number is empty and the photo number is "1".
     */
    private void updateHeaders()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        String caseNumber = settings.getString(getResources().getString(R.string.pref_casenumber), "");
        String photoNumber = settings.getString(getResources().getString(R.string.pref_photonumber), "1");

        ((TextView) findViewById(R.id.caseNumberHeader)).setText(caseNumber);
        ((TextView) findViewById(R.id.photoNumberHeader)).setText(photoNumber);
    }

    /**
     * The focused flag only chooses the analytics label; both paths take the picture the same way.
     */
    void capturePhoto(boolean focused)
    {
        // Exposure and white balance are locked before the shot and unlocked in onPictureTaken, so
        // both stay fixed while the picture is taken.
        exposureSetting.lockAutoExposure();
        whiteBalanceSetting.lockWhiteBalance();

        // The shutter callback is this activity and no raw callback is requested. The JPEG
        // callback, also this activity, is onPictureTaken.
        camera.takePicture(this, null, this);

        Tracker tracker = ((CasecamApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
        if (focused)
            tracker.send(new HitBuilders.EventBuilder("Camera", "Shutter").setLabel("With Focus").build());
        else
            tracker.send(new HitBuilders.EventBuilder("Camera", "Shutter").setLabel("Without Focus").build());
    }

    /**
     * When no photo file can be created, the user sees an error and the picture bytes are dropped.
     * Otherwise the bytes are written along with the current location snapshot.
     */
    private void savePicture(byte[] photo)
    {
        File file = PhotoFiles.createPhotoFile(getApplicationContext());

        if (file == null) {
            ErrorDialog.showError(this, getString(R.string.unable_to_find_storage_location));
        } else {
            PhotoFiles.savePhoto(photo, file, getApplicationContext(), locationData);
        }
    }

    public void onEditClick(View view)
    {
        Intent myIntent = new Intent(this, EditActivity.class);
        startActivity(myIntent);
        this.overridePendingTransition(R.anim.righttoleftenter, R.anim.righttoleftexit);
    }

    /**
     * Any focus mode other than "fixed", e.g. "auto", starts an autofocus pass handled by
     * AutoFocusListener. With "fixed" the picture is taken at once and logged as without focus.
     */
    public void onCaptureClick(View view)
    {
        // If focus settings are not set to fixed, then focus before capture.
        if (!focusSetting.getCurrentValue().equals("fixed"))
            camera.autoFocus(new AutoFocusListener(this));
        else
            capturePhoto(false);
    }

    public void onSelectWhiteBalanceClick(View view)
    {
        whiteBalanceSetting.showDialog(this);
    }

    public void onSelectFlashClick(View view)
    {
        flashSetting.showDialog(this);
    }

    public void onSelectFocusClick(View view)
    {
        focusSetting.showDialog(this);
    }

    public void onSelectColorEffectClick(View view)
    {
        colorEffectSetting.showDialog(this);
    }

    public void onSelectSceneClick(View view)
    {
        sceneSetting.showDialog(this);
    }

    public void onExposureClick(View view)
    {
        MyControlBar bar = (MyControlBar) findViewById(R.id.controlBar);

        // Each button toggles the one shared control bar. Tapping the button whose setting is
        // already shown hides the bar; tapping the other hides it and shows that setting instead.
        if (bar.isCurrentSetting(exposureSetting))
            bar.hide();
        else {
            bar.hide();
            bar.setSetting(exposureSetting);
        }
    }

    public void onZoomClick(View view)
    {
        MyControlBar bar = (MyControlBar) findViewById(R.id.controlBar);

        // Same toggle as onExposureClick, applied to the zoom setting.
        if (bar.isCurrentSetting(zoomSetting))
            bar.hide();
        else {
            bar.hide();
            bar.setSetting(zoomSetting);
        }
    }

    // Camera callbacks
    public void onShutter()
    {
    }

    /**
     * Runs once the JPEG is ready. The camera preview stops when a picture is taken, so it must be
     * restarted here before the next capture can work.
     */
    public void onPictureTaken(byte[] data, Camera camera)
    {
        Log.d(logTag, "Picture taken");
        savePicture(data);

        // Now that the picture has been taken, we can restart the preview
        // and relinquish our locked settings.
        camera.startPreview();
        // Unlocking after the preview restarts lets auto exposure and white balance follow the
        // scene again.
        exposureSetting.unlockAutoExposure();
        whiteBalanceSetting.unlockWhiteBalance();

        // Re-read after the save, so the headers show the stored values as they stand after this
        // photo.
        updateHeaders();
    }

    /**
     * Copies each fix into the shared snapshot; the provider name is not kept.
     */
    @Override
    public void onLocationUpdate(double latitude, double longitude, double altitude, float accuracy, long time, String provider)
    {
        locationData.setLatitude(latitude);
        locationData.setLongitude(longitude);
        locationData.setAltitude(altitude);
        locationData.setAccuracy(accuracy);
        locationData.setTimestamp(time);
    }

    @Override
    public void onOrientationChanged(float heading, float remappedHeading)
    {
        // Both headings are stored unchanged, negative values included.
        locationData.setHeading(heading);
        locationData.setRemappedHeading(remappedHeading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        flashSetting = new FlashSetting();
        exposureSetting = new ExposureSetting();
        zoomSetting = new ZoomSetting();
        sceneSetting = new SceneSetting();
        whiteBalanceSetting = new WhiteBalanceSetting();
        colorEffectSetting = new ColorEffectSetting();
        focusSetting = new FocusSetting();
        // The settings and the snapshot are created once per activity instance and survive pause
        // and resume; only the camera they are attached to changes.
        locationData = new LocationSnapshot();

        // Connect to the GPS services
        locationConnection = new LocationConnection(this);
        // Made here so that onStart binds, and onStop unbinds, the same connection objects.
        sensorConnection = new OrientationConnection(this);

        // A caller that started this activity for a result gets RESULT_CANCELED unless a different
        // result is set later.
        setResult(RESULT_CANCELED);

        // Fire off an analytics hit...
        Tracker tracker = ((CasecamApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
        tracker.setScreenName("Camera Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Check for Google Play again
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
            Toast.makeText(this, "Please install Google Play in order to have location services.", Toast.LENGTH_LONG).show();

        this.overridePendingTransition(R.anim.lefttorightenter, R.anim.lefttorightexit);

        // Initialize the camera
        try {
            Log.d(logTag, "Opening Camera...");
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none. That null is turned into an exception so the catch below shows
            // its error dialog.
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException(getString(R.string.camera_not_found));
            } else {
                // Every setting is attached again on each resume, because the camera from the
                // previous resume was released in onPause.
                sceneSetting.attach(camera, (ImageButton) findViewById(R.id.scene_button));
                whiteBalanceSetting.attach(camera, (ImageButton) findViewById(R.id.whitebalance_button));
                colorEffectSetting.attach(camera, (ImageButton) findViewById(R.id.coloreffect_button));
                focusSetting.attach(camera, (ImageButton) findViewById(R.id.focus_button));
                flashSetting.attach(camera, (ImageButton) findViewById(R.id.flash_button));
                // Exposure and zoom are attached with the activity instead of a button; their
                // buttons open the control bar through onExposureClick and onZoomClick.
                exposureSetting.attach(camera, this);
                zoomSetting.attach(camera, this);

                ((ImageButton) findViewById(R.id.zoom_button)).setColorFilter(getResources().getColor(R.color.button_filter), PorterDuff.Mode.MULTIPLY);
                ((ImageButton) findViewById(R.id.exposure_button)).setColorFilter(getResources().getColor(R.color.button_filter), PorterDuff.Mode.MULTIPLY);
                ((ImageButton) findViewById(R.id.edit_button)).setColorFilter(getResources().getColor(R.color.button_filter), PorterDuff.Mode.MULTIPLY);
                ((ImageButton) findViewById(R.id.snap_button)).setColorFilter(getResources().getColor(R.color.button_filter), PorterDuff.Mode.MULTIPLY);
                ((ImageView) findViewById(R.id.aiming_reticle)).setColorFilter(getResources().getColor(R.color.reticle_filter), PorterDuff.Mode.MULTIPLY);

                updateHeaders();

                cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
                // Handing the camera to the preview view registers it for surface callbacks, which
                // is where the preview is actually started.
                cameraPreview.setCamera(camera);
            }
        } catch (Exception ex) {
            String msg = getString(R.string.unable_to_open_camera);
            Log.e(logTag, msg, ex);
            ErrorDialog.showError(this, msg, ex);
        }

        // Skipped when opening failed and camera is still null. A failure here gets its own error
        // dialog and leaves the camera open.
        if (camera != null) {
            try {
                Camera.Parameters p = camera.getParameters();
                // 100 is the top of the JPEG quality range, which runs from 1 to 100.
                p.setJpegQuality(100);

                // When the camera supports no metering areas, the list is cleared with null;
                // otherwise one area is set.
                if (p.getMaxNumMeteringAreas() == 0)
                    p.setMeteringAreas(null);
                else {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    // Area coordinates run from -1000 to 1000 across the preview, so this
                    // rectangle is the centre 500 by 500 units, a quarter of the width and height.
                    // Its weight, 1000, is the maximum.
                    meteringAreas.add(new Camera.Area(new Rect(-250, -250, 250, 250), 1000));
                    p.setMeteringAreas(meteringAreas);
                }

                // Same choice for focus areas, using the same centred rectangle and weight.
                if (p.getMaxNumFocusAreas() == 0)
                    p.setFocusAreas(null);
                else {
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(new Rect(-250, -250, 250, 250), 1000));
                    p.setFocusAreas(focusAreas);
                }

                // None of the changes above reach the camera until the parameters are written back
                // here.
                camera.setParameters(p);
            } catch (Exception ex) {
                String msg = getString(R.string.unable_to_set_properties);
                Log.e(logTag, msg, ex);
                ErrorDialog.showError(this, msg, ex);
            }
        }
    }

    @Override
    protected void onPause()
    {
        cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        // The preview is stopped before the camera is released. Setting camera to null makes the
        // next resume open a fresh one.
        cameraPreview.stopPreview();

        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each bind here is matched by one unbind in onStop, so both services are connected only
        // between start and stop.
        bindService(new Intent(getBaseContext(), LocationService.class), locationConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(getBaseContext(), SensorService.class), sensorConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop()
    {
        unbindService(locationConnection);
        unbindService(sensorConnection);
        super.onStop();
    }
}
