/*
 * Bound service that gets fused location fixes from Google Play services and republishes them
 * through a LocationBinder. onCreate builds the request, the API client and the binder. onBind
 * starts connecting and returns the binder. Once the client reports connected, onConnected
 * requests updates with this service as listener, and onLocationChanged publishes each fix.
 * onUnbind disconnects the client.
 */
package com.selnodor.casecam.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    private GoogleApiClient apiClient;
    private FusedLocationProviderApi locationApi;
    private LocationRequest locationRequest;
    private LocationBinder binder;

    private static final String logTag = LocationService.class.getName();

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(logTag, "Starting...");

        // Connecting is asynchronous, so the binder is returned before any fix exists. Clients
        // first get the binder's zero-valued cache.
        if (null != apiClient && !apiClient.isConnected())
        {
            Log.d(logTag, "Connecting...");
            apiClient.connect();
        }

        return binder;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Log.d(logTag, "Connected");
        // Requesting updates has to wait for this callback, because the client must already be
        // connected.
        locationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // Failures and suspensions are only logged; nothing here retries the connection.
        Log.w(logTag, "Connection Failed: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d(logTag, "Connection Suspended");
    }

    @Override
    public void onCreate()
    {
        Log.d(logTag, "Initializing...");

        locationApi = LocationServices.FusedLocationApi;

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds. Updates are asked for about every 15 s, but fixes are
        // accepted as often as every 1 s.
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(1000);

        apiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Created once per service instance; every onBind returns this same object.
        binder = new LocationBinder();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        Log.d(logTag, "Location Changed: " + location);

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        float accuracy = location.getAccuracy();
        // This is the device clock when the fix is delivered, not the time stored in the Location.
        long timestamp = System.currentTimeMillis();
        String provider = location.getProvider();

        binder.publish(latitude, longitude, altitude, accuracy, timestamp, provider);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(logTag, "Stopping...");

        if (null != apiClient && apiClient.isConnected())
        {
            Log.d(logTag, "Disconnecting...");
            apiClient.disconnect();
        }

        // Returning false asks the system not to call onRebind when clients bind again.
        return false;
    }
}
