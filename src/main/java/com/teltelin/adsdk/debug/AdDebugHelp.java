package com.teltelin.adsdk.debug;

import android.util.Log;

/**
 * Debug switch of the SDK. With DEBUG_MODE on, the SDK logs each status it reports and each
 * network call it makes.
 */
public class AdDebugHelp {

    public static boolean DEBUG_MODE = false;

    private static final String TAG = "TeltelinAds";

    public static void log(String message) {
        if (DEBUG_MODE) {
            Log.d(TAG, message);
        }
    }
}
