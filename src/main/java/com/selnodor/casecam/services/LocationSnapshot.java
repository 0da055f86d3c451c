/*
 * Mutable value object filled through setters and read through getters. It does no validation and
 * derives no values; a new instance holds zero in every field.
 */
package com.selnodor.casecam.services;

/**
 * Plain holder of one fix plus headings. WatermarkWriter treats altitude and accuracy as meters
 * and picks heading or remappedHeading by screen orientation.
 */
public class LocationSnapshot
{
    private double latitude;
    private double longitude;
    /**
     * WatermarkWriter rounds altitude and accuracy to whole meters before any feet conversion. For
     * example, 10.4 m shows as 10 m, or as 32 ft after truncating 32.8.
     */
    private double altitude;
    private float accuracy;
    /**
     * WatermarkWriter turns a negative heading into a bearing by adding 360, so -90 shows as 270
     * and West.
     */
    private float heading;
    /**
     * Stored and returned, but WatermarkWriter stamps the current time instead of reading this.
     */
    private long timestamp;
    private float remappedHeading;

    public float getHeading()
    {
        return heading;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setHeading(float heading)
    {
        this.heading = heading;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public float getRemappedHeading()
    {
        return remappedHeading;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public void setRemappedHeading(float remappedHeading)
    {
        this.remappedHeading = remappedHeading;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setAltitude(double altitude)
    {
        this.altitude = altitude;
    }

    public void setAccuracy(float accuracy)
    {
        this.accuracy = accuracy;
    }


    public double getLongitude()
    {
        return longitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
