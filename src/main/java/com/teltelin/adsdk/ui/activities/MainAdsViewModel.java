/*
 * Turns token and ad requests into repository results for MainAdsActivity: each request sits in a
 * MutableLiveData, and a switchMap moves the observed result onto the repository call for the
 * latest request. Setting a request to null switches the result to AbsentLiveData.create() without
 * any repository call. Setting an equal request is ignored, so a caller that needs the same
 * request to run again must first set it to null. updateRetrofit changes the repository's network
 * setup and should be called before requests are set.
 */
package com.teltelin.adsdk.ui.activities;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.teltelin.adsdk.repository.ncrave.NCraveAdRepository;
import com.teltelin.adsdk.repository.ncrave.NCraveAdRequest;
import com.teltelin.adsdk.repository.ncrave.NCraveAdResponse;
import com.teltelin.adsdk.repository.ncrave.NCraveTokenRequest;
import com.teltelin.adsdk.utils.AbsentLiveData;
import com.teltelin.adsdk.vo.Resource;

import java.util.Objects;

public class MainAdsViewModel extends MyViewModel {

    private NCraveAdRepository mRepo;
    private MutableLiveData<NCraveTokenRequest> tokenRequest = new MutableLiveData<>();
    private MutableLiveData<NCraveAdRequest> adRequest = new MutableLiveData<>();

    private LiveData<Resource<String>> token;
    private LiveData<Resource<NCraveAdResponse>> ad;

    public MainAdsViewModel(Application application) {
        super(application);

        mRepo = NCraveAdRepository.create(application);
        // switchMap subscribes only while getToken() has an active observer, so the token call
        // runs once the activity observes it.
        token = Transformations.switchMap(tokenRequest, input -> {
            if (input == null) {
                return AbsentLiveData.create();
            }
            return mRepo.refreshToken(input);
        });

        ad = Transformations.switchMap(adRequest, new Function<NCraveAdRequest, LiveData<Resource<NCraveAdResponse>>>() {
            @Override
            public LiveData<Resource<NCraveAdResponse>> apply(NCraveAdRequest input) {
                if (input == null) {
                    return AbsentLiveData.create();
                }
                return mRepo.getAd(input);
            }
        });
    }

    void updateRetrofit(boolean sslEnabled, boolean liveUrl, String userAgent) {
        mRepo.updateRetrofit(sslEnabled, liveUrl, userAgent);
    }

    void setTokenRequest(NCraveTokenRequest request) {
        // Equality uses the request's equals; an equal value is dropped so the switchMap does not
        // start a second identical call.
        if (Objects.equals(tokenRequest.getValue(), request)) {
            return;
        }
        tokenRequest.setValue(request);
    }

    void setAdRequest(NCraveAdRequest request) {
        if (Objects.equals(adRequest.getValue(), request)) {
            return;
        }
        adRequest.setValue(request);
    }


    LiveData<Resource<String>> getToken() {
        return token;
    }

   LiveData< Resource<NCraveAdResponse>> getAd() {
        return ad;
    }


    /**
     * Setting the same value again skips the equality check in setTokenRequest, so the switchMap
     * calls refreshToken anew; nothing happens when no token request is set.
     */
    void retry() {
        if (this.tokenRequest.getValue() != null) {
            this.tokenRequest.setValue(this.tokenRequest.getValue());
        }
    }
}
