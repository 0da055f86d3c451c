/*
 * Before the first publish, addListener hands a new listener 0 and 0. A listener added twice gets
 * each pair twice; removeListener drops one registration per call.
 */
package com.selnodor.casecam.services;

import android.os.Binder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest heading and remapped heading and pushes each new pair to the registered listeners.
 */
public class OrientationBinder extends Binder
{
    private List<OrientationListener> listeners = new ArrayList<>();
    private float heading = 0;
    private float remappedHeading = 0;

    public void publish(float heading, float remappedHeading)
    {
        this.heading = heading;
        this.remappedHeading = remappedHeading;

        for (OrientationListener listener : listeners)
        {
            listener.onOrientationChanged(heading, remappedHeading);

        }
    }

    public void addListener(OrientationListener listener)
    {
        listeners.add(listener);
        listener.onOrientationChanged(heading, remappedHeading);

    }

    public void removeListener(OrientationListener listener)
    {
        listeners.remove(listener);
    }
}
