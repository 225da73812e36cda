/*
 * Immutable JSON body of the token call. Gson writes each field under its SerializedName key.
 * equals and hashCode cover all twelve fields, so two requests built from the same values are
 * equal and hash alike.
 */
package com.teltelin.adsdk.repository.ncrave;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Body of the token call: who asks (publisher, key, member, device, app) and from where.
 */
public class NCraveTokenRequest {

    @SerializedName("publisherId")
    private final String publisherId;
    @SerializedName("memberId")
    private final String memberId;
    @SerializedName("apiKey")
    private final String apiKey;
    @SerializedName("deviceUid")
    private final String deviceUid;
    @SerializedName("appId")
    private final String appId;
    @SerializedName("platform")
    private final String platform;
    @SerializedName("osVersion")
    private final String osVersion;
    @SerializedName("deviceModel")
    private final String deviceModel;
    /**
     * "latitude,longitude", "0,0" when unknown or not allowed.
     */
    @SerializedName("location")
    private final String location;
    @SerializedName("appVersion")
    private final String appVersion;
    /**
     * true when the ads play inside an app rather than a browser.
     */
    @SerializedName("inApp")
    private final boolean inApp;
    @SerializedName("testMode")
    private final boolean testMode;

    /**
     * Values are stored as given, in field order. A null string stays null, and Gson by default
     * leaves null fields out of the JSON.
     */
    public NCraveTokenRequest(String publisherId, String memberId, String apiKey, String deviceUid,
                              String appId, String platform, String osVersion, String deviceModel,
                              String location, String appVersion, boolean inApp, boolean testMode) {
        this.publisherId = publisherId;
        this.memberId = memberId;
        this.apiKey = apiKey;
        this.deviceUid = deviceUid;
        this.appId = appId;
        this.platform = platform;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.location = location;
        this.appVersion = appVersion;
        this.inApp = inApp;
        this.testMode = testMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NCraveTokenRequest that = (NCraveTokenRequest) o;
        // The two booleans are compared with ==, and the ten strings with Objects.equals, so two
        // nulls count as equal.
        return inApp == that.inApp
                && testMode == that.testMode
                && Objects.equals(publisherId, that.publisherId)
                && Objects.equals(memberId, that.memberId)
                && Objects.equals(apiKey, that.apiKey)
                && Objects.equals(deviceUid, that.deviceUid)
                && Objects.equals(appId, that.appId)
                && Objects.equals(platform, that.platform)
                && Objects.equals(osVersion, that.osVersion)
                && Objects.equals(deviceModel, that.deviceModel)
                && Objects.equals(location, that.location)
                && Objects.equals(appVersion, that.appVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal requests always share a
        // hash and can serve as map keys.
        return Objects.hash(publisherId, memberId, apiKey, deviceUid, appId, platform, osVersion,
                deviceModel, location, appVersion, inApp, testMode);
    }
}
