/*
 * Immutable settings for one ad flow, built only through the nested Builder. Each setter returns
 * the builder for chaining. Null strings become "" and a null queue becomes an empty list, so no
 * getter here returns null. build copies the queue into the new config, and TeltelinAdManager
 * copies it again before polling, so running a flow never empties the config's own list.
 */
package com.teltelin.adsdk.ad;

import java.util.LinkedList;

/**
 * Settings of one ad flow: the ads queue and the member, device and screen options. Built with
 * {@link Builder}.
 */
public class TeltelinAdConfig {

    /**
     * Sent in X-Requested-With in place of the app's package name when that header is not enabled.
     */
    private static final String DEFAULT_X_REQUESTED_WITH = "com.android.browser";

    /**
     * Filled from the builder's list by the constructor, and handed out as the same list by
     * getAdsQueue.
     */
    private final LinkedList<BaseAd> adsQueue;
    private final boolean location;
    private final boolean testMode;
    private final boolean winner;
    private final String memberId;
    private final boolean enablePauseButton;
    /**
     * In seconds, never negative because the builder clamps it.
     */
    private final int pageLoadTimeout;
    private final String adTitleText;
    /**
     * Set through setDeviceIDFA and read back through getDeviceUid.
     */
    private final String deviceUid;
    private final String data;
    private final boolean xRequestedWithEnable;

    /**
     * Copying the queue here means later edits to the list given to setAdsQueue do not reach a
     * config that is already built.
     */
    private TeltelinAdConfig(Builder builder) {
        adsQueue = new LinkedList<>(builder.adsQueue);
        location = builder.location;
        testMode = builder.testMode;
        winner = builder.winner;
        memberId = builder.memberId;
        enablePauseButton = builder.enablePauseButton;
        pageLoadTimeout = builder.pageLoadTimeout;
        adTitleText = builder.adTitleText;
        deviceUid = builder.deviceUid;
        data = builder.data;
        xRequestedWithEnable = builder.xRequestedWithEnable;
    }

    /**
     * Returns the config's own list, not a copy; TeltelinAdManager takes its own copy before
     * polling.
     */
    public LinkedList<BaseAd> getAdsQueue() {
        return adsQueue;
    }

    public boolean isLocation() {
        return location;
    }

    public boolean isTestModeEnabled() {
        return testMode;
    }

    public boolean isWinner() {
        return winner;
    }

    public String getMemberId() {
        return memberId;
    }

    public boolean isEnablePauseButton() {
        return enablePauseButton;
    }

    /**
     * @return seconds the ad page may take to load; 0 means no limit
     */
    public int getPageLoadTimeout() {
        return pageLoadTimeout;
    }

    public String getAdTitleText() {
        return adTitleText;
    }

    /**
     * @return the device's advertising id (IDFA)
     */
    public String getDeviceUid() {
        return deviceUid;
    }

    public String getData() {
        return data;
    }

    public boolean isXRequestedWithEnable() {
        return xRequestedWithEnable;
    }

    /**
     * Returns DEFAULT_X_REQUESTED_WITH without reading xRequestedWithEnable.
     */
    public String xRequestedWithText() {
        return DEFAULT_X_REQUESTED_WITH;
    }

    /**
     * Defaults are an empty queue, every flag false, every string "" and a timeout of 0, which
     * means no limit. build can be called more than once, and each config gets its own queue copy.
     */
    public static class Builder {
        private LinkedList<BaseAd> adsQueue = new LinkedList<>();
        private boolean location = false;
        private boolean testMode = false;
        private boolean winner = false;
        private String memberId = "";
        private boolean enablePauseButton = false;
        private int pageLoadTimeout = 0;
        private String adTitleText = "";
        private String deviceUid = "";
        private String data = "";
        private boolean xRequestedWithEnable = false;

        public Builder setAdsQueue(LinkedList<BaseAd> adsQueue) {
            // A non-null list is kept by reference until build copies it.
            this.adsQueue = adsQueue == null ? new LinkedList<>() : adsQueue;
            return this;
        }

        public Builder enableLocation(boolean location) {
            this.location = location;
            return this;
        }

        public Builder enableTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setWinner(boolean winner) {
            this.winner = winner;
            return this;
        }

        public Builder setMemberId(String memberId) {
            // Turning null into "" keeps getMemberId non-null; the other string setters follow the
            // same rule.
            this.memberId = memberId == null ? "" : memberId;
            return this;
        }

        public Builder setEnablePauseButton(boolean enablePauseButton) {
            this.enablePauseButton = enablePauseButton;
            return this;
        }

        public Builder setPageLoadTimeout(int seconds) {
            // Negative input is clamped: -5 becomes 0 (no limit), while 30 stays 30.
            this.pageLoadTimeout = Math.max(0, seconds);
            return this;
        }

        public Builder setAdTitleText(String adTitleText) {
            this.adTitleText = adTitleText == null ? "" : adTitleText;
            return this;
        }

        public Builder setDeviceIDFA(String deviceUid) {
            this.deviceUid = deviceUid == null ? "" : deviceUid;
            return this;
        }

        public Builder setData(String data) {
            this.data = data == null ? "" : data;
            return this;
        }

        public Builder setxRequestedWithEnable(boolean xRequestedWithEnable) {
            this.xRequestedWithEnable = xRequestedWithEnable;
            return this;
        }

        /**
         * Because the queue is copied, the builder can be changed and built again without touching
         * earlier configs.
         */
        public TeltelinAdConfig build() {
            return new TeltelinAdConfig(this);
        }
    }
}
