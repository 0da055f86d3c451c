/*
 * Robolectric shadow of Geocoder whose reverse lookup is driven by static fields that tests set.
 * It records the queried coordinates, then either throws the stored error or returns the stored
 * addresses, capped at maxResults.
 */
package com.selnodor.casecam;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder for every Geocoder the app makes: it answers with the test's addresses, or
 * fails as a geocoder without a network does, and notes where it was asked about.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    static List<Address> addresses = new ArrayList<>();
    static IOException error;
    static double[] askedAbout;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Recorded before the error check, so even a failing lookup shows where it was asked
        // about.
        askedAbout = new double[]{latitude, longitude};
        if (error != null)
            throw error;
        // Returns a view of the first addresses. For example, three addresses with maxResults 1
        // give only the first, and an empty list gives an empty result.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }
}
