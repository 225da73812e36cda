/*
 * Static helpers that report whether runtime permissions are held, and whether a permission
 * request's results granted everything it asked for.
 */
package com.teltelin.adsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class MSupport {

    public static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private MSupport() {
    }

    /**
     * @return true when every one of the permissions is granted
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Null input counts as not granted; an empty permission list skips the loop and returns
        // true.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when a permission request answered with every permission granted
     */
    public static boolean wasPermissionGranted(int[] grantResults) {
        // Unlike an empty list in hasPermissions, an empty result array counts as refused here.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
