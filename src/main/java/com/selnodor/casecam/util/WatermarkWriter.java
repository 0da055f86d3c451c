package com.selnodor.casecam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.selnodor.casecam.R;
import com.selnodor.casecam.services.LocationSnapshot;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws a black banner above and below a JPEG photo with case, photo number, date, address and
 * location data, and returns new JPEG bytes.
 */
class WatermarkWriter
{
    private final SimpleDateFormat dateFormat;
    private Context context;

    // Photo properties
    private LocationSnapshot location; // For the Location GeoCoordinates.
    private int unitType; // The Unit in Feet or Meters for display
    private String caseNumber;
    private String caseNumberLabel;
    private String description;
    private String descriptionLabel;
    private String dateText;
    private String address;
    private String addressLabel;
    private String photoNumber;
    private String photoNumberLabel;
    private String latitudeLabel;
    private String latitudeText;
    private String longitudeLabel;
    private String longitudeText;
    private String altitudeLabel;
    private String altitudeText;
    private String accuracyLabel;
    private String accuracyText;
    private String compassLabel;
    private String compassText;

    private static final String logTag = WatermarkWriter.class.getName();

    public WatermarkWriter(Context context, LocationSnapshot location)
    {
        this.context = context;
        this.location = location;
        // Uses the default locale and time zone. The date shown is the stamping time, not the fix
        // time.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
    }

	/*
     * Private Helper Methods
	 */

    /**
     * Gets the largest measured width among a set of text blocks.
     *
     * @param paint  The Paint Object containing the text info for the measurement.
     * @param blocks The set of text blocks to be measured
     * @return The largest width of the blocks
     */
    private float maxTextWidth(Paint paint, String... blocks)
    {
        float width;
        float maxWidth = 0;

        for (String block : blocks)
        {
            width = paint.measureText(block);
            maxWidth = (width > maxWidth) ? width : maxWidth;
        }

        return maxWidth;
    }

    /**
     * Converts a value from Meters to Feet (truncated)
     *
     * @param meters The value in meters (long)
     * @return The value in feet (long)
     */
    private long toFeet(long meters)
    {
        // 100 m gives 328 ft. The fraction is dropped, not rounded.
        return (long) (meters * 3.2808);
    }

    /**
     * Gets the text description of a compass bearing
     *
     * @param bearing The compass bearing
     * @return String The abbreviated text description of the bearing. eg: the abbreviation for Northwest
     */
    private String getCompassDirection(float bearing)
    {
        String direction = context.getString(R.string.north_abreviated);
        // Splits the circle into 45° sectors centred on each point, with the upper edge inclusive:
        // 22.5 is north and 22.6 is northeast. Input is expected in 0..360.
        if (bearing > 337.5 || bearing <= 22.5)
        {
            direction = context.getString(R.string.north_abreviated);
        }
        else if (bearing > 22.5 && bearing <= 67.5)
        {
            direction = context.getString(R.string.northeast_abreviated);
        }
        else if (bearing > 67.5 && bearing <= 112.5)
        {
            direction = context.getString(R.string.east_abreviated);
        }
        else if (bearing > 112.5 && bearing <= 157.5)
        {
            direction = context.getString(R.string.southeast_abreviated);
        }
        else if (bearing > 157.5 && bearing <= 202.5)
        {
            direction = context.getString(R.string.south_abreviated);
        }
        else if (bearing > 202.5 && bearing <= 247.5)
        {
            direction = context.getString(R.string.southwest_abreviated);
        }
        else if (bearing > 247.5 && bearing <= 292.5)
        {
            direction = context.getString(R.string.west_abreviated);
        }
        else if (bearing > 292.5 && bearing <= 337.5)
        {
            direction = context.getString(R.string.northwest_abreviated);
        }
        return direction;
    }


    /**
     * Increments a string of numbers. Preserving left zeroes
     *
     * @param counter The String to increment
     * @return The result of the Increment (left-zero preserved)
     */
    private static String incrementNumber(String counter)
    {
        // Throws NumberFormatException on an empty or non-numeric counter, and stampBanner then
        // returns the photo unstamped. For example, "0099" becomes "0100", and "999" grows to
        // "1000".
        long number = Long.parseLong(counter);

        StringBuilder sb = new StringBuilder();
        sb.append(Long.toString(number + 1));
        while (sb.length() < counter.length())
        {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    private void loadPreferences()
    {
		/*
         * Load the preferences
		 */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        caseNumberLabel = prefs.getString(context.getResources().getString(R.string.pref_label_casenumber),
                context.getResources().getString(R.string.case_number));

        descriptionLabel = prefs.getString(context.getResources().getString(R.string.pref_label_description),
                context.getResources().getString(R.string.description));

        addressLabel = prefs.getString(context.getResources().getString(R.string.pref_label_address),
                context.getResources().getString(R.string.address));

        // Photo Count
        photoNumber = prefs.getString(context.getResources().getString(R.string.pref_photonumber), "1");

        // Case Information
        caseNumber = prefs.getString(context.getResources().getString(R.string.pref_casenumber), "");
        description = prefs.getString(context.getResources().getString(R.string.pref_description), "");
        address = prefs.getString(context.getResources().getString(R.string.pref_address), "");
        unitType = prefs.getInt(context.getResources().getString(R.string.pref_measurement_type), 0);

        // Save the updated settings
        SharedPreferences.Editor editor = prefs.edit();
        // The counter advances before any drawing, so a failed stamp still uses up a number.
        editor.putString(context.getResources().getString(R.string.pref_photonumber), incrementNumber(photoNumber));
        editor.apply();
    }

    private Bitmap decodeBitmap(byte[] data)
    {
		/*
		 * Setup the Options for decoding (define screen density)
		 */
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling scaling and densities keeps the decoded bitmap at the JPEG's own pixel size.
        options.inScaled = false;
        options.inMutable = false;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPreferQualityOverSpeed = true;
        options.inScreenDensity = 0;
        options.inDensity = 0;
        options.inTargetDensity = 0;

		/*
		 * Decode the photo with the options.
		 */
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private void buildLabels()
    {
        float compass;

        // Labels get their colon here, so loadPreferences must reload them before each call or the
        // colons accumulate.
        caseNumberLabel += ":";
        descriptionLabel += ":";
        addressLabel += ":";

		/**** Build the different text labels for the banner ****/
        // Current Date and Time
        dateText = dateFormat.format(new Date());

        // The Photo Number
        photoNumberLabel = context.getString(R.string.photo_number) + " :";

        // Latitude
        latitudeLabel = context.getResources().getString(R.string.latitude) + ":";

        // Longitude
        longitudeLabel = context.getResources().getString(R.string.longitude) + ":";

        // Altitude
        altitudeLabel = context.getResources().getString(R.string.altitude) + ":";

        // Horizontal Accuracy
        accuracyLabel = context.getResources().getString(R.string.accuracy) + ":";

        latitudeText = String.format("%f", location.getLatitude());
        longitudeText = String.format("%f", location.getLongitude());

        // Rounded to whole units of measurement
        String unit = unitType == 0 ? context.getResources().getString(R.string.feet) : context.getResources().getString(R.string.meters);
        // Values are rounded to whole meters before converting. For example, accuracy 4.6 m
        // becomes 5 and then 16 ft.
        long altitude = Math.round(location.getAltitude());
        long accuracy = Math.round(location.getAccuracy());

        if (unitType == 0)
        {
            altitude = toFeet(altitude);
            accuracy = toFeet(accuracy);
        }

        altitudeText = String.format("%d %s", altitude, unit);
        accuracyText = String.format("%d %s", accuracy, unit);

		/*
         * Compass
		 */
        compassLabel = context.getResources().getString(R.string.compass) + ":";

        // Latest heading information when the acquire process starts
        compass = (context.getResources().getConfiguration().orientation == getPhotoOrientation())
                ? location.getHeading()
                : location.getRemappedHeading();

        // Negative headings are wrapped into 0..360, so -90 becomes 270.
        compass = (compass >= 0) ? compass : 360 + compass;
        compassText = String.format("%s (%d)", getCompassDirection(compass), Math.round(compass));
    }

    private int getPhotoOrientation()
    {
        int orientation;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = wm.getDefaultDisplay().getRotation();

        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        return orientation;
    }

	/*
	 * Public interface
	 */

    /**
     * Writes the information banner on the photograph
     *
     * @param data The original Photograph data
     * @return Byte array containing the modified JPEG.
     */
    public byte[] stampBanner(byte[] data)
    {
        try
        {
            // loadPreferences must run first: buildLabels reads unitType and appends to the labels
            // loaded there.
            loadPreferences();
            buildLabels();

            Bitmap photo = decodeBitmap(data);
            float textSize;

        	/* Define the Text Paint Settings - Scale Text for larger photos */
            textSize = photo.getHeight() / 800;
            textSize = (textSize < 1) ? 1 : textSize;

            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize * textPaint.getTextSize());

            // Calculate the Font Metrics for the text
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float lineHeight;
            float lineLeading;
            float bannerMargin;
            float lineSpace;
            float topBannerHeight;
            float bottomBannerHeight;
            float totalBannerHeight;
            float initialTextHeight;
            float lineSeparator;

            lineHeight = -fontMetrics.top + fontMetrics.bottom;
            lineLeading = fontMetrics.leading;
            lineHeight += lineLeading;

            initialTextHeight = -fontMetrics.top + lineLeading;
            lineSpace = lineHeight;

            // Cast to int: a 30 px line gives a 7 px margin and a 14 px gap between columns.
            bannerMargin = (int) (lineHeight / 4);
            lineSeparator = bannerMargin * 2;

            // The top banner holds 2 lines, the bottom banner 3.
            topBannerHeight = (int) ((fontMetrics.ascent - fontMetrics.top) + (2 * lineSpace));
            bottomBannerHeight = (int) ((fontMetrics.ascent - fontMetrics.top) + (3 * lineSpace));
            totalBannerHeight = topBannerHeight + bottomBannerHeight + photo.getHeight();

            // Top of the bottom banner, below the photo.
            float bottomBannerTop = photo.getHeight() + topBannerHeight;

			/*
             * Photo Metadata Banners:
			 * above the photo: case number, description, photo number and date;
			 * below the photo: address, compass, accuracy and geolocation.
			 */

            // The Bitmap which will contain our decoded photograph and the information banners.
            Bitmap photoAndBanners = Bitmap.createBitmap(photo.getWidth(), (int) totalBannerHeight, Bitmap.Config.ARGB_8888);
            // No density keeps drawing in raw pixels, matching the unscaled decode.
            photoAndBanners.setDensity(Bitmap.DENSITY_NONE);

            // Get a canvas to draw on the result bitmap.
            Canvas canvas = new Canvas(photoAndBanners);
            canvas.setDensity(Bitmap.DENSITY_NONE);
            canvas.drawColor(Color.BLACK);

            // Draw the photo below the top banner.
            canvas.drawBitmap(photo, 0, topBannerHeight, textPaint);

			/*
			 * Top banner
			 */
            canvas.drawText(caseNumberLabel, bannerMargin, initialTextHeight, textPaint);
            canvas.drawText(descriptionLabel, bannerMargin, initialTextHeight + lineHeight, textPaint);

            // Set the position for the Case Number based on the Width of the labels
            float labelWidth = maxTextWidth(textPaint, caseNumberLabel, descriptionLabel);
            // Values start one gap past the wider of the two labels, so both rows line up.
            float leftMargin = bannerMargin + labelWidth + lineSeparator;

            // Case Number
            canvas.drawText(caseNumber, leftMargin, initialTextHeight, textPaint);
            canvas.drawText(description, leftMargin, initialTextHeight + lineHeight, textPaint);

            float dateWidth = textPaint.measureText(dateText);
            float photoNumberLabelWidth = textPaint.measureText(photoNumberLabel);
            float photoNumberWidth = textPaint.measureText(photoNumber);

            float dateMargin = photo.getWidth() - bannerMargin - dateWidth;
            float photoNumberLabelMargin = photo.getWidth() - bannerMargin - photoNumberWidth - lineSeparator - photoNumberLabelWidth;

            // The photo-number label starts at whichever is further left, its own position or the
            // date's, so it never sits right of the date column.
            photoNumberLabelMargin = photoNumberLabelMargin > dateMargin ? dateMargin : photoNumberLabelMargin;

            // Photo Number Label & Number
            canvas.drawText(photoNumberLabel, photoNumberLabelMargin, initialTextHeight, textPaint);
            canvas.drawText(photoNumber, photo.getWidth() - bannerMargin - photoNumberWidth, initialTextHeight, textPaint);

            // Date
            canvas.drawText(dateText, dateMargin, initialTextHeight + lineHeight, textPaint);

			/*
			 * Bottom banner
			 */
            float labelMargin = bannerMargin;

            labelWidth = textPaint.measureText(addressLabel);
            leftMargin = labelMargin + labelWidth + lineSeparator;

            canvas.drawText(addressLabel, labelMargin, bottomBannerTop + initialTextHeight, textPaint);

			/*
			 * Break up the address into lines
			 */
            String[] addressLines = this.address.trim().split("\\r?\\n");
            canvas.drawText(addressLines[0], leftMargin, bottomBannerTop + initialTextHeight, textPaint);

            // The banner has three text rows. Lines from the fourth on are joined onto the third
            // with spaces.
            if (addressLines.length > 3)
            {
                // Collapse the last lines into one
                for (int i = 3; i < addressLines.length; i++)
                {
                    addressLines[2] += " " + addressLines[i];
                }
            }

            if (addressLines.length > 1)
            {
                canvas.drawText(addressLines[1], leftMargin, bottomBannerTop + initialTextHeight + lineHeight, textPaint);

                if (addressLines.length > 2)
                {
                    canvas.drawText(addressLines[2], leftMargin, bottomBannerTop + initialTextHeight + (2 * lineHeight), textPaint);
                }
            }

			/*
			 * Geolocation metadata
			 */

            float nameWidth = maxTextWidth(textPaint, latitudeLabel, longitudeLabel, altitudeLabel);
            float valueWidth = maxTextWidth(textPaint, latitudeText, longitudeText, altitudeText);

            // Draw the Column Labels
            canvas.drawText(latitudeLabel, photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth, bottomBannerTop + initialTextHeight,
                    textPaint);
            canvas.drawText(longitudeLabel, photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth, bottomBannerTop + initialTextHeight
                    + lineHeight, textPaint);
            canvas.drawText(altitudeLabel, photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth, bottomBannerTop + initialTextHeight
                    + (2 * lineHeight), textPaint);

            // Draw the Columns Content
            canvas.drawText(latitudeText, photo.getWidth() - bannerMargin - textPaint.measureText(latitudeText), bottomBannerTop + initialTextHeight, textPaint);
            canvas.drawText(longitudeText, photo.getWidth() - bannerMargin - textPaint.measureText(longitudeText), bottomBannerTop + initialTextHeight
                    + lineHeight, textPaint);
            canvas.drawText(altitudeText, photo.getWidth() - bannerMargin - textPaint.measureText(altitudeText), bottomBannerTop + initialTextHeight
                    + (2 * lineHeight), textPaint);

            float compassNameWidth = maxTextWidth(textPaint, compassLabel, accuracyLabel);
            float compassValueWidth = maxTextWidth(textPaint, compassText, accuracyText);

            // Draw the Column Labels
            canvas.drawText(compassLabel, (photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth - (lineSeparator * 5) - compassValueWidth
                    - lineSeparator) - compassNameWidth, bottomBannerTop + initialTextHeight, textPaint);
            canvas.drawText(accuracyLabel, (photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth - (lineSeparator * 5) - compassValueWidth
                    - lineSeparator) - compassNameWidth, bottomBannerTop + initialTextHeight + (2 * lineHeight), textPaint);

            // Draw the Columns Content
            canvas.drawText(compassText, photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth - (lineSeparator * 5) - compassValueWidth,
                    bottomBannerTop + initialTextHeight, textPaint);
            canvas.drawText(accuracyText, photo.getWidth() - bannerMargin - valueWidth - lineSeparator - nameWidth - (lineSeparator * 5) - compassValueWidth,
                    bottomBannerTop + initialTextHeight + (lineHeight * 2), textPaint);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Quality 100 re-encodes the whole image, banners included, as a new JPEG.
            photoAndBanners.compress(Bitmap.CompressFormat.JPEG, 100, output);

            byte[] result = output.toByteArray();

            // Cleanup Bitmaps
            photo.recycle();
            photoAndBanners.recycle();

            return result;
        }
        catch (Exception e)
        {
            Log.e(logTag, "An error occurred while writing banners.", e);
            Toast.makeText(context, "An error occurred while writing banners: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // On any failure the caller gets the original bytes back unchanged.
        return data;
    }
}
