package com.teltelin.adsdk.repository.ncrave;

import com.google.gson.annotations.SerializedName;
import com.teltelin.adsdk.vo.NCraveAd;

/**
 * Answer of the ad call: the ads (none when there is no fill or the daily limit is hit), the data
 * string to send back with the next request and the member's flags.
 */
public class NCraveAdResponse {

    @SerializedName("ads")
    private NCraveAd[] ads;
    @SerializedName("data")
    private String data;
    @SerializedName("hitDailyLimit")
    private boolean hitDailyLimit;
    @SerializedName("scoringRequired")
    private boolean scoringRequired;

    public NCraveAd[] getAds() {
        return ads;
    }

    public String getData() {
        return data;
    }

    public boolean isHitDailyLimit() {
        return hitDailyLimit;
    }

    public boolean isScoringRequired() {
        return scoringRequired;
    }
}
