package com.teltelin.adsdk.ui.common;

import android.app.Activity;

import com.teltelin.adsdk.ui.activities.TeltelinAdsActivity;
import com.teltelin.adsdk.vo.NCraveAd;

/**
 * Opens the SDK's screens from an activity.
 */
public class NavigationController {

    private final Activity mActivity;

    public NavigationController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the ad screen for a result.
     */
    public void navigateToNCraveAds(NCraveAd ad) {
        TeltelinAdsActivity.start(mActivity, ad);
        mActivity.overridePendingTransition(0, 0);
    }
}
