package com.teltelin.adsdk.repository.ncrave;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls of the ad server, relative to its "ads/" address.
 */
public interface NCraveAdService {

    /**
     * Answers {"token": "..."}.
     */
    @POST("token")
    Call<JsonObject> token(@Body NCraveTokenRequest request);

    @POST("ad")
    Call<NCraveAdResponse> ad(@Body NCraveAdRequest request);
}
