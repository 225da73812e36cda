package com.teltelin.adsdk.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.teltelin.adsdk.TeltelinAdManager;
import com.teltelin.adsdk.R;
import com.teltelin.adsdk.ad.AdSource;
import com.teltelin.adsdk.ad.BaseAd;
import com.teltelin.adsdk.ad.TeltelinAdConfig;
import com.teltelin.adsdk.ad.ncrave.TeltelinAd;
import com.teltelin.adsdk.databinding.ActivityMainScreenBinding;
import com.teltelin.adsdk.repository.ncrave.NCraveAdRequest;
import com.teltelin.adsdk.repository.ncrave.NCraveAdResponse;
import com.teltelin.adsdk.repository.ncrave.NCraveTokenRequest;
import com.teltelin.adsdk.storage.AdPreferences;
import com.teltelin.adsdk.ui.common.NavigationController;
import com.teltelin.adsdk.utils.DeviceInfo;
import com.teltelin.adsdk.utils.LocationFinder;
import com.teltelin.adsdk.utils.MSupport;
import com.teltelin.adsdk.vo.NCraveAd;
import com.teltelin.adsdk.vo.Status;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Runs the ad sequence: takes the next ad from TeltelinAdManager, fetches a token and an ad, opens
 * TeltelinAdsActivity, and finishes once an ad has been shown or no TeltelinAd is left.
 */
public class MainAdsActivity extends BaseActivity {

    public static final String TAG = MainAdsActivity.class.getName();
    ActivityMainScreenBinding mBinding;
    TeltelinAdManager mAdManager;
    MainAdsViewModel mMainAdsViewModel;
    LocationFinder mLocationFinder;
    public NavigationController mNavigationController;


    /**
     * Called when activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main_screen);
        // The loader stays hidden until a token or ad request is in flight.
        busy(false);
        mNavigationController = new NavigationController(this);
        mMainAdsViewModel = ViewModelProviders.of(this, viewModelFactory).get(MainAdsViewModel.class);
        mAdManager = TeltelinAdManager.getInstance();
        // When there is no manager the activity finishes, but onCreate keeps running, so the code
        // below checks for null again.
        if (mAdManager != null) {
            mAdManager.prioritize();//making TeltelinAd the priority
            mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_FLOW_START);
            getLocation();
        } else {
            Log.e(TAG, "TeltelinAdManager instance is null");
            finish();
        }

        // An unparsable color string is caught here, and the loader keeps its default color.
        if (mAdManager != null && mAdManager.getLoaderColor() != null) {
            try {
                AVLoadingIndicatorView avi = findViewById(R.id.loader);
                avi.getIndicator().setColor(Color.parseColor(mAdManager.getLoaderColor()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Color Code Invalid");
            }
        }

    }


    /**
     * Finds the current location if the permission is granted, otherwise continues without one.
     */
    private void getLocation() {
        // Without location permission, the flow goes on with no location instead of stopping.
        if (MSupport.hasPermissions(this, MSupport.LOCATION_PERMISSION)) {
            mLocationFinder = new LocationFinder(this, mLocationListener);
            mLocationFinder.find();
        } else {
            onLocationFetched(null);
        }
    }

    public void busy(boolean busy) {
        if (busy) {
            mBinding.loader.setVisibility(View.VISIBLE);
        } else {
            mBinding.loader.setVisibility(View.GONE);
        }
    }

    /**
     * Location listener callback fires when location is fetched.
     */
    private LocationFinder.LocationFinderListener mLocationListener = (location) -> {
        // The listener is removed first, so a later location update cannot start a second ad
        // request.
        mLocationFinder.removeListener();
        onLocationFetched(location);
    };

    /**
     * On location fetch completion
     *
     * @param location
     */
    private void onLocationFetched(Location location) {
        // Coordinates are stored only when the config allows location, for example
        // "37.42,-122.08". Otherwise "0,0" is stored, so the token request always has a value.
        if (location != null && mAdManager.mConfig.isLocation()) {
            AdPreferences.create(getApplication()).save("current_loc", (location.getLatitude() + "," + location.getLongitude()));
        } else {
            AdPreferences.create(getApplication()).save("current_loc", "0,0");
        }
        nextAd(false);
    }

    /**
     * Basically recursive Method for next ad. This can very well be written in loop.
     *
     * @param wasLastAdShown boolean to identify whether last ad was successfully complete or not.
     */
    private void nextAd(boolean wasLastAdShown) {
        Log.v(TAG, "nextAd() - wasLastAdShown = " + wasLastAdShown);

        BaseAd ncAd = mAdManager.getNextAd();
        //first check if last ad served was successful otherwise pull next ad
        if (!wasLastAdShown) {
            if (ncAd != null) {
                if (ncAd instanceof TeltelinAd) {
                    initNCrave((TeltelinAd) ncAd);
                } else {
                    endAds();
                }
            } else {
                //no ad left
                endAds();
            }
        } else {
            //ad completed successfully
            endAds();
        }
    }

    /**
     * This method does all the token and ad request fetching activity.
     *
     * @param nCrave TeltelinAd containing all the information of TeltelinAds
     */
    private void initNCrave(TeltelinAd nCrave) {
        busy(true);
        // An earlier ad's observers and its last requests are dropped, so only this ad's results
        // reach the observers below and an equal request still runs again for this ad.
        mMainAdsViewModel.getToken().removeObservers(MainAdsActivity.this);
        mMainAdsViewModel.getAd().removeObservers(MainAdsActivity.this);
        mMainAdsViewModel.setTokenRequest(null);
        mMainAdsViewModel.setAdRequest(null);
        // The repository is rebuilt for each ad, because SSL, host choice and user agent come from
        // the ad and can differ between ads.
        mMainAdsViewModel.updateRetrofit(nCrave.isSSLEnabled(), nCrave.isLiveUrl(), nCrave.getUserAgent());//update retrofit every time with new values
        String savedToken = AdPreferences.create(getApplication()).get("ncrave_token");
        // A token already in preferences is reused. A token is requested only when none is stored.
        if (savedToken.isEmpty()) {
            //generate token only if its not already present in shared preferences.
            mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_REQUESTED);
            mMainAdsViewModel.setTokenRequest(getTokenRequest(nCrave));
            // Results still LOADING are ignored; only a final result either requests the ad or
            // moves on to the next ad.
            mMainAdsViewModel.getToken().observe(MainAdsActivity.this, token -> {
                if (token != null) {
                    if (token.status != Status.LOADING) {
                        if (token.data != null) {
                            AdPreferences.create(getApplication()).save("ncrave_token", token.data);
                            // The token is stored before the ad request, so later ads take the
                            // cached branch and skip the token call.
                            mMainAdsViewModel.setAdRequest(getAdRequest(token.data, mAdManager.getmConfig().isWinner(), mAdManager.getmConfig().getData()));
                        } else {
                            mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_TOKEN_FAILED);
                            //token received is null, move on to the next ad
                            nextAd(false);
                        }
                    }
                }
            });
        } else {
            mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_REQUESTED);
            mMainAdsViewModel.setAdRequest(getAdRequest(savedToken, mAdManager.getmConfig().isWinner(), mAdManager.getmConfig().getData()));
        }
        mMainAdsViewModel.getAd().observe(MainAdsActivity.this, adResource -> {
            if (adResource != null) {
                if (adResource.status != Status.LOADING) {
                    busy(false);

                    NCraveAdResponse data = adResource.data;
                    // Only the first ad of the response is used. The config values are copied onto
                    // it because the ad screen reads them from the NCraveAd itself.
                    if (data != null && data.getAds() != null && data.getAds().length > 0) {
                        //set addition values to ad
                        data.getAds()[0].setPageLoadTime(mAdManager.getmConfig().getPageLoadTimeout());
                        data.getAds()[0].setAdTitleText(mAdManager.getmConfig().getAdTitleText());
                        data.getAds()[0].setEnablePauseButton(mAdManager.getmConfig().isEnablePauseButton());
                        data.getAds()[0].setData(data.getData());
                        data.getAds()[0].setHitDailyLimit(data.isHitDailyLimit());
                        data.getAds()[0].setScoringRequired(data.isScoringRequired());
                        mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_STARTED, data.getAds()[0]);

                        // When the daily limit is hit, the ad is reported as started and then as
                        // not found, but it is never shown.
                        if (data.isHitDailyLimit()) {
                            mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_NOT_FOUND);
                        } else {
                            mNavigationController.navigateToNCraveAds(data.getAds()[0]);
                        }
                    } else {
                        //no ad received, move on to the next ad

                        if (data != null) {
                            // Even without ads, the response data and flags are passed on in an
                            // empty NCraveAd whenever the limit or scoring flag is set.
                            if (data.isHitDailyLimit() || data.isScoringRequired()) {
                                NCraveAd nCraveAd = new NCraveAd();
                                nCraveAd.setData(data.getData());
                                nCraveAd.setHitDailyLimit(data.isHitDailyLimit());
                                nCraveAd.setScoringRequired(data.isScoringRequired());
                                mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_STARTED, nCraveAd);
                            }
                        }
                        mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_NOT_FOUND);
                        // An empty or failed ad response falls through to the next ad, the same as
                        // a failed token.
                        nextAd(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the token request from the ad and the current config.
     *
     * @param nCrave TeltelinAd
     * @return NCraveTokenRequest, or null if there is no config
     */
    private NCraveTokenRequest getTokenRequest(TeltelinAd nCrave) {
        // Returns null when there is no config.
        TeltelinAdConfig config = mAdManager.getmConfig();
        if (config != null) {
            return new NCraveTokenRequest(nCrave.getPublisherId(),
                    config.getMemberId(),
                    nCrave.getApiKey(),
                    config.getDeviceUid(),
                    config.isTestModeEnabled() ? "com.sportly.views" : getPackageName(),
                    "Android",
                    DeviceInfo.OS_VERSION, DeviceInfo.DEVICE_MODEL,
                    AdPreferences.create(getApplication()).get("current_loc"),
                    String.valueOf(DeviceInfo.getAppVersion(this)), true, config.isTestModeEnabled());
        }
        return null;
    }

    /**
     * Builds the ad request.
     *
     * @param token  received from token call
     * @param winner winner flag from the config
     * @param data   custom string from the config
     * @return NCraveAdRequest
     */
    private NCraveAdRequest getAdRequest(String token, boolean winner, String data) {
        return new NCraveAdRequest(
                token, winner, data
        );
    }

    /**
     * Reports the result of the shown ad and ends the ads.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the ad screen is handled here. RESULT_OK means the ad played fully.
        // nextAd(true) then ends the sequence.
        if (requestCode == TeltelinAdsActivity.INTENT_REQUEST_CODE) {
            mAdManager.notifyStatus(AdSource.TeltelinAd, (resultCode == RESULT_OK) ? TeltelinAdManager.STATUS_FINISHED : TeltelinAdManager.STATUS_FINISHED_WITH_ERROR);
            nextAd(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            if (MSupport.wasPermissionGranted(grantResults)) {
                getLocation();
            } else {
                // A denied permission ends the screen instead of continuing without location.
                endAds();
            }
        }
    }

    private void endAds() {
        // Status 7 is reported before finishing, with the exit animation turned off.
        mAdManager.notifyStatus(AdSource.TeltelinAd, TeltelinAdManager.STATUS_FLOW_FINISHED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Prevent back Navigation.
     */
    @Override
    public void onBackPressed() {
        //prevent back btn press.
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A zero transition keeps the screen switch free of animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

}
