package com.teltelin.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teltelin.adsdk.ad.TeltelinAdConfig;
import com.teltelin.adsdk.ui.activities.MainAdsActivity;

/**
 * Entry point of the SDK: init with the config, then launch the ad flow from an activity.
 */
public class TeltelinAdUtils {

    private static TeltelinAdConfig sConfig;

    private TeltelinAdUtils() {
    }

    public static void init(Application application, TeltelinAdConfig config) {
        sConfig = config;
    }

    /**
     * Starts the ad flow with the config given to init.
     *
     * @param activity    the activity the ad screens open from
     * @param listener    hears each status of the flow
     * @param loaderColor color of the loader, as "#RRGGBB"
     */
    public static void launch(Activity activity, TeltelinAdManager.AdListener listener, String loaderColor) {
        if (sConfig == null) {
            throw new IllegalStateException("TeltelinAdUtils.init must be called before launch");
        }
        TeltelinAdManager.setup(sConfig, listener, loaderColor);
        activity.startActivity(new Intent(activity, MainAdsActivity.class));
        activity.overridePendingTransition(0, 0);
    }
}
