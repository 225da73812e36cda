/*
 * Declares the Retrofit endpoints for sign-up, login, status, settings, meter, segment, apps,
 * advertiser-ID, logout and captcha calls, and Retrofit generates their implementation. Every
 * method is a suspend function that returns Response, so a non-2xx status comes back as a Response
 * to inspect instead of a thrown exception. Transport failures still throw. Paths are the
 * RestConstants query strings resolved against the base URL, with appid and appversion added as
 * extra query parameters. The parameter maps come from RequestParams, and Retrofit leaves out the
 * Cookie header when it is null.
 */
package com.teltelin.dailyscoop.model.remote

import com.teltelin.dailyscoop.model.remote.RestConstants.CHECK_ADVERTISER_ID
import com.teltelin.dailyscoop.model.remote.RestConstants.DAILY_GOAL_METER
import com.teltelin.dailyscoop.model.remote.RestConstants.GLOBAL_SETTINGS_API
import com.teltelin.dailyscoop.model.remote.RestConstants.LOGIN_API
import com.teltelin.dailyscoop.model.remote.RestConstants.LOGOUT_API
import com.teltelin.dailyscoop.model.remote.RestConstants.REGISTER_API
import com.teltelin.dailyscoop.model.remote.RestConstants.SWAGBUCKS_APPS
import com.teltelin.dailyscoop.model.remote.RestConstants.USER_STATUS_API
import com.teltelin.dailyscoop.model.remote.RestConstants.VIDEO_SEGMENT_NEW_API
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.DailyGoalMeter
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.model.response.GlobalSettingsResponse
import com.teltelin.dailyscoop.model.response.SwagbucksAppsList
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.model.response.VideoSegment
import com.teltelin.dailyscoop.model.response.VideoSegmentResponse
import com.teltelin.dailyscoop.security.captcha.TokenResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RestApi {
    /**
     * Form-encoded, so the map entries become POST body fields rather than query parameters.
     */
    @FormUrlEncoded
    @POST(REGISTER_API)
    suspend fun signUp(
        @Query("appid") appId: Int, @Query("appversion") appVersion: Int,
        @FieldMap params: Map<String, String>
    ): Response<User>

    @FormUrlEncoded
    @POST(LOGIN_API)
    suspend fun logIn(
        @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int,
        @FieldMap params: Map<String, String>
    ): Response<User>

    @FormUrlEncoded
    @POST(GLOBAL_SETTINGS_API)
    suspend fun globalSettings(
        @Header("Cookie") cookie: String?, @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int, @FieldMap params: Map<String, String>
    ): Response<GlobalSettingsResponse>

    @FormUrlEncoded
    @POST(USER_STATUS_API)
    suspend fun userStatus(
        @Header("Cookie") cookie: String?, @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int, @FieldMap params: Map<String, String>
    ): Response<User>

    @FormUrlEncoded
    @POST(DAILY_GOAL_METER)
    suspend fun dailyGoalMeter(
        @Header("Cookie") cookie: String?, @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int, @FieldMap dailyMeter: Map<String, String>
    ): Response<DailyGoalMeter>

    /**
     * Not form-encoded: params are appended to the URL query, and segment is serialized as the
     * request body by the converter the Retrofit instance is built with.
     */
    @POST(VIDEO_SEGMENT_NEW_API)
    suspend fun videoSegment( @Header("Cookie") cookie: String?, @Query("appid")  appId: Int,
        @Query("appversion") appVersion: Int, @QueryMap params: Map<String, String>, @Body segment: VideoSegment?
    ): Response<VideoSegmentResponse>

    @FormUrlEncoded
    @POST(SWAGBUCKS_APPS)
    suspend fun swagbucksApp(
        @Header("Cookie") cookie: String?, @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int, @FieldMap swagbucksApp: Map<String, String>
    ): Response<SwagbucksAppsList>
    /**
     * Takes no Cookie header and sends only the signed advertiser ID map from
     * RequestParams.getAdvertiserID.
     */
    @FormUrlEncoded
    @POST(CHECK_ADVERTISER_ID)
    suspend fun checkAdvertiserId(
        @Query("appid") appId: Int, @Query("appversion") appVersion: Int, @FieldMap params: Map<String, String>
    ): Response<AdvertiserID>


    @FormUrlEncoded
    @POST(LOGOUT_API)
    suspend fun logout( @Header("Cookie") cookie: String?, @Query("appid") appId: Int,
        @Query("appversion") appVersion: Int, @FieldMap params: Map<String, String>
    ): Response<GeneralResponse>

    @FormUrlEncoded
    @POST
    suspend fun verifyCaptchaToken(@Url url: String, @FieldMap params: Map<String, String>): Response<TokenResponse>

}
