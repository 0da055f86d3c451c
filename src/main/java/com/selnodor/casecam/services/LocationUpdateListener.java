/*
 * Receives each location fix as six separate values from LocationBinder.
 */
package com.selnodor.casecam.services;

public interface LocationUpdateListener
{
    public void onLocationUpdate(double latitude, double longitude, double altitude, float accuracy, long timestamp, String provider);
}
