/*
 * Receives each smoothed heading pair, in degrees, from OrientationBinder.
 */
package com.selnodor.casecam.services;

public interface OrientationListener
{
    void onOrientationChanged(float heading, float remappedHeading);
}
