package com.teltelin.adsdk.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ad from the ad server, with the screen settings that the flow copies onto it.
 */
public class NCraveAd implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;
    /**
     * Seconds the ad must be watched.
     */
    @SerializedName("duration")
    private int duration;
    /**
     * "true" when the screen after the ad runs its timer.
     */
    @SerializedName("ac")
    private String ac;

    // Set by the flow from the response and the config.
    private String data;
    private boolean hitDailyLimit;
    private boolean scoringRequired;
    private int pageLoadTime;
    private String adTitleText;
    private boolean enablePauseButton;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public String getAc() {
        return ac;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isHitDailyLimit() {
        return hitDailyLimit;
    }

    public void setHitDailyLimit(boolean hitDailyLimit) {
        this.hitDailyLimit = hitDailyLimit;
    }

    public boolean isScoringRequired() {
        return scoringRequired;
    }

    public void setScoringRequired(boolean scoringRequired) {
        this.scoringRequired = scoringRequired;
    }

    /**
     * @return seconds the ad page may take to load; 0 means no limit
     */
    public int getPageLoadTime() {
        return pageLoadTime;
    }

    public void setPageLoadTime(int pageLoadTime) {
        this.pageLoadTime = pageLoadTime;
    }

    public String getAdTitleText() {
        return adTitleText;
    }

    public void setAdTitleText(String adTitleText) {
        this.adTitleText = adTitleText;
    }

    public boolean isEnablePauseButton() {
        return enablePauseButton;
    }

    public void setEnablePauseButton(boolean enablePauseButton) {
        this.enablePauseButton = enablePauseButton;
    }
}
