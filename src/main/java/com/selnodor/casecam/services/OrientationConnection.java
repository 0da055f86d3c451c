/*
 * Links a bound sensor service to one orientation listener. On connect, it registers the listener,
 * which at once gets the cached headings. On disconnect, it removes the listener.
 */
package com.selnodor.casecam.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class OrientationConnection implements ServiceConnection
{
    private OrientationBinder binder;
    private OrientationListener listener;
    private static final String logTag = OrientationConnection.class.getName();

    public OrientationConnection(OrientationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        Log.d(logTag, "Connected");
        // The cast works only when the service returns an OrientationBinder from the same process.
        binder = (OrientationBinder) iBinder;

        binder.addListener(listener);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        Log.d(logTag, "Disconnected");
        binder.removeListener(listener);
    }
}
