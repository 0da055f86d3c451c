/*
 * Caches the latest location fix and fans it out to listeners within the same process. publish
 * overwrites the cached fields, then calls each registered listener in registration order.
 */
package com.selnodor.casecam.services;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

public class LocationBinder extends Binder
{
    /**
     * A listener added twice is called twice per publish; removeListener drops one registration
     * per call.
     */
    private List<LocationUpdateListener> listeners = new ArrayList<>();
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    private float accuracy = 0;
    private long timestamp = 0L;
    private String provider = "";

    public void publish(double latitude, double longitude, double altitude, float accuracy, long timestamp, String provider)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.provider = provider;

        for (LocationUpdateListener listener : listeners)
        {
            listener.onLocationUpdate(latitude, longitude, altitude, accuracy, timestamp, provider);

        }
    }

    public void addListener(LocationUpdateListener listener)
    {
        listeners.add(listener);
        // Replays the cached fix at once; before any publish, this is all zeros and an empty
        // provider.
        listener.onLocationUpdate(latitude, longitude, altitude, accuracy, timestamp, provider);

    }

    public void removeListener(LocationUpdateListener listener)
    {
        listeners.remove(listener);
    }
}
