package com.selnodor.casecam.services;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest two orientation values and pushes each new pair to the registered listeners.
 */
public class OrientationBinder extends Binder
{
    private List listeners = new ArrayList();
    private float azimuth = 0;
    private float pitch = 0;

    public void publish(float azimuth, float pitch)
    {
        this.azimuth = azimuth;
        this.pitch = pitch;

        for (Object listener1 : listeners)
        {
            OrientationListener listener = (OrientationListener) listener1;
            listener.onOrientationChanged(azimuth, pitch);

        }
    }

    public void addListener(OrientationListener listener)
    {
        listeners.add(listener);
        // New listeners get the last pair at once, which is zeros before the first publish.
        listener.onOrientationChanged(azimuth, pitch);

    }

    public void removeListener(OrientationListener listener)
    {
        // Removing an unregistered listener has no effect.
        listeners.remove(listener);
    }
}
