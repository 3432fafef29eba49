package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorvofen.core.PwLog;

/**
 * Finds the best location that the device already knows.
 */
public final class LocationConnector {

    private static final String TAG = "LocationConnector";

    public interface OnLocationReceivedListener {
        /**
         * @param location The best known location, or null when there is none.
         */
        void onLocationReceived(Location location);
    }

    /**
     * Hands the listener the most accurate last known location of the enabled providers, or null.
     */
    public static void getBestLocation(Context context, OnLocationReceivedListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            PwLog.w(TAG, "The app may not read the location: " + e.getMessage());
        }
        listener.onLocationReceived(best);
    }
}
