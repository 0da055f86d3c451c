/*
 * Builds unique photo file paths on external storage and writes captured JPEG bytes to them.
 * createPhotoFile picks an image folder under DCIM, falling back to Pictures, and names the file
 * from the stored case and photo numbers. savePhoto then stamps a banner onto the bytes and writes
 * them. Only after a successful write does it add EXIF maker, model, GPS and time tags and ask the
 * media scanner to index the file. The two date formats are static fields shared by both paths.
 */
package com.selnodor.casecam.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selnodor.casecam.ErrorDialog;
import com.selnodor.casecam.R;
import com.selnodor.casecam.services.LocationSnapshot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoFiles {
    private static final String TAG = PhotoFiles.class.getName();
    private static final SimpleDateFormat EXIF_DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",Locale.getDefault());

    /**
     * Returns null when external storage is not mounted or neither folder can be made. Without a
     * case number the name is IMG_<date>_<photo number>, otherwise <case>_<photo number>. For
     * example, case "A7" and photo "3" give A7_3.jpg, and if that exists, A7_3 (2).jpg, then A7_3
     * (3).jpg and so on.
     */
    public static File createPhotoFile(Context context){
        File photoFile = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File mediaDir = PhotoFiles.ensureDirectory(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            if (mediaDir == null)
                mediaDir = PhotoFiles.ensureDirectory(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            if(mediaDir != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // The photo number defaults to "1" when no preference is stored, and an empty or
                // missing case number selects the dated name.
                String caseNum = prefs.getString(context.getResources().getString(R.string.pref_casenumber), "");
                String photoNum = prefs.getString(context.getResources().getString(R.string.pref_photonumber), "1");
                String dateString = FILE_DATE_FORMAT.format(new Date());
                String photoFilename;
                if(caseNum == null || caseNum.isEmpty()){
                    photoFilename = String.format("IMG_%s_%s", dateString, photoNum);
                }else{
                    photoFilename = String.format("%s_%s", caseNum, photoNum);
                }
                photoFile = new File(mediaDir.getPath(), String.format("%s.jpg",photoFilename));
                // Suffixes start at 2 because the pre-increment runs before the first try, and the
                // loop stops at the first name not already on disk.
                if(photoFile.exists()){
                    int ndx = 1;
                    do {
                        photoFile = new File(mediaDir.getPath(), String.format("%s (%d).jpg", photoFilename, ++ndx));
                    }while (photoFile.exists());
                }
            }
        }
        return photoFile;
    }

    /**
     * Returns the image folder under root, creating it and any missing parents. It gives null only
     * when the folder is absent and mkdirs fails; a path that already exists is returned as is.
     */
    private static File ensureDirectory(Context context, File root){
        File directory = new File(root, context.getString(R.string.image_folder_name));
        if(!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d(TAG, "Failed to create directory " + directory);
                directory = null;
            }
        }
        return directory;
    }

    // Formats a coordinate as EXIF degrees/minutes/seconds rationals.
    public static String toExifCoordinate(double coordinate){
        // The sign is dropped here because the caller writes it as an N/S or E/W reference, and
        // each part is truncated, not rounded. For example, 12.5125 gives degree 12, minutes
        // 30.75, min 30 and seconds 45, so the result is "12/1,30/1,450000/10000".
        double absoluteCoordinate = Math.abs(coordinate);
        int degree = (int) absoluteCoordinate;
        double minutes = absoluteCoordinate * 60 - degree * 60;
        int min = (int) minutes;
        double second = minutes * 60 - min * 60;
        int sec = (int) (second * 10000);
        StringBuilder outputCoord = new StringBuilder();
        outputCoord.append(degree).append("/1,").append(min).append("/1,").append(sec).append("/10000");
        return outputCoord.toString();
    }

    /**
     * Opens the saved JPEG, sets the tags and rewrites the file with saveAttributes. An
     * IOException is logged and shown in an error dialog rather than thrown, so savePhoto still
     * returns true when only this step fails.
     */
    private static void writeExifData(Context context, File photoFile, LocationSnapshot lastLocation) {
        try {
            ExifInterface photoExif =
                    new ExifInterface(photoFile.getAbsolutePath());
            photoExif.setAttribute(ExifInterface.TAG_MAKE,
                    String.format("%s (Software: Sample Studio, LLC)", Build.MANUFACTURER));
            photoExif.setAttribute(ExifInterface.TAG_MODEL,
                    String.format("Case Camera on %s", Build.MODEL));
            photoExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifCoordinate(lastLocation.getLatitude()));
            // A latitude of exactly 0 is written as N, and a longitude of exactly 0 as E.
            photoExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lastLocation.getLatitude() >= 0 ? "N" : "S");
            photoExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifCoordinate(lastLocation.getLongitude()));
            photoExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lastLocation.getLongitude() >= 0 ? "E" : "W");
            // Altitude is stored in millimetres, e.g. 12.3456 m gives "12346/1000"; below sea level
            // the size is kept and the reference is 1.
            photoExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, String.format("%d/1000", Math.round(Math.abs(lastLocation.getAltitude()) * 1000)));
            photoExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, lastLocation.getAltitude() >= 0 ? "0" : "1");
            // DATETIME comes from the location fix time rather than the capture time; a timestamp
            // of 0 falls back to the current clock.
            long locationTime = lastLocation.getTimestamp();
            if(locationTime == 0)
                locationTime = System.currentTimeMillis();
            photoExif.setAttribute(ExifInterface.TAG_DATETIME,EXIF_DATE_FORMAT.format(new Date(locationTime)));
            photoExif.saveAttributes();
        } catch (IOException ex) {
            Log.e(TAG, "An error occurred updating the EXIF of the file", ex);
            ErrorDialog.showError(context,"An error occurred updating the EXIF of the file", ex);
        }
    }

    /**
     * Returns true only when the stamped bytes are fully written, and try-with-resources closes
     * the stream on every path. EXIF tagging and the media scan run only after a successful write.
     */
    public static boolean savePhoto(byte[] data, File photoFile, Context context, LocationSnapshot lastLocation) {
        boolean successful;
        // The banner is stamped onto the in-memory bytes before anything is written, so the file
        // on disk holds only the stamped image.
        WatermarkWriter watermarkWriter = new WatermarkWriter(context, lastLocation);
        byte[] watermarkedPhoto = watermarkWriter.stampBanner(data);
        Log.d(TAG, "Saving file: " + photoFile.getAbsolutePath());
        try (FileOutputStream fos = new FileOutputStream(photoFile)) {
            fos.write(watermarkedPhoto);
            successful = true;
        }catch (FileNotFoundException ex) {
            Log.e(TAG, "File Not Found", ex);
            successful = false;
        } catch (IOException ex) {
            Log.e(TAG, "An error occurred saving the file", ex);
            successful = false;
        }
        // EXIF is written after the JPEG is on disk because ExifInterface edits an existing file.
        // The scan broadcast comes last so the indexed file already carries the tags.
        if(successful){
            // Update exif data with location info
            writeExifData(context, photoFile, lastLocation);
            // Ask Android Media Scanner to scan our file so our gallery apps will see it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photoFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
        return successful;
    }
}
