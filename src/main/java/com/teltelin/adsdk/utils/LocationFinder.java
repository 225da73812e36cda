/*
 * Resolves the device location for a listener. find first reports the newest cached fix among
 * enabled providers; otherwise it registers mUpdateListener on each enabled provider and schedules
 * mTimeout. Both the update callback and the timeout report through deliver, which forwards only
 * while mListener is set. removeListener clears that field, cancels the timeout and unregisters
 * the updates.
 */
package com.teltelin.adsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device's location: the newest last known location of any provider, else the first
 * update within {@link #UPDATE_TIMEOUT_MS}, else null. The caller must hold a location
 * permission.
 */
public class LocationFinder {

    /**
     * Counted from the moment the update requests are registered.
     */
    private static final long UPDATE_TIMEOUT_MS = 5000;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationFinderListener mListener;

    private final LocationListener mUpdateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * A timeout reports null through the same deliver path as a real fix.
     */
    private final Runnable mTimeout = () -> deliver(null);

    public LocationFinder(Context context, LocationFinderListener listener) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mListener = listener;
    }

    /**
     * Looks the location up; the listener hears the result once, unless it is removed first.
     */
    @SuppressLint("MissingPermission")
    public void find() {
        if (mLocationManager == null) {
            deliver(null);
            return;
        }
        try {
            Location best = null;
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime, so fixes stamped 1000 and 4000 leave the
                // 4000 one; providers with no cached fix return null and are skipped.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best);
                return;
            }
            // With no enabled provider no update can arrive, so null is reported at once instead
            // of after the timeout.
            if (providers.isEmpty()) {
                deliver(null);
                return;
            }
            for (String provider : providers) {
                // Zero minimum time and distance ask for a fix as soon as a provider has one;
                // callbacks run on the main looper.
                mLocationManager.requestLocationUpdates(provider, 0, 0, mUpdateListener, Looper.getMainLooper());
            }
            mHandler.postDelayed(mTimeout, UPDATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            // A missing permission ends the lookup with null instead of an exception.
            deliver(null);
        }
    }

    /**
     * Stops the lookup; the listener hears nothing more.
     */
    public void removeListener() {
        mListener = null;
        mHandler.removeCallbacks(mTimeout);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mUpdateListener);
        }
    }

    private void deliver(Location location) {
        // Copies the field first, so the call goes to the same listener that passed the null
        // check.
        LocationFinderListener listener = mListener;
        if (listener != null) {
            listener.onLocationFound(location);
        }
    }

    /**
     * Hears the location found, or null when there is none.
     */
    public interface LocationFinderListener {
        void onLocationFound(Location location);
    }
}
