/*
 * Links a bound location service to one listener. On connect, it casts the binder and registers
 * the listener, which at once receives the cached fix. On disconnect, it unregisters that listener
 * from the same binder.
 */
package com.selnodor.casecam.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class LocationConnection implements ServiceConnection
{
    private LocationBinder binder;
    private LocationUpdateListener listener;
    private static final String logTag = LocationConnection.class.getName();

    public LocationConnection(LocationUpdateListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        Log.d(logTag, "Connected");
        // The cast works only when the service hands back a LocationBinder from the same process.
        binder = (LocationBinder) iBinder;

        binder.addListener(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        Log.d(logTag, "Disconnected");
        binder.removeListener(listener);
    }
}
