package com.teltelin.adsdk.ad.ncrave;

import com.teltelin.adsdk.ad.AdSource;
import com.teltelin.adsdk.ad.BaseAd;

/**
 * Ad served by the Teltelin ad server. The publisher id and api key identify the app when the
 * token is requested.
 */
public class TeltelinAd extends BaseAd {

    private final String publisherId;
    private final String apiKey;
    private String userAgent = "";
    // The server address comes from the SDK's one setting; SSL switches it to https.
    private boolean sslEnabled = false;
    // false sends the calls to the server's sandbox path instead of the live one.
    private boolean liveUrl = true;

    public TeltelinAd(String publisherId, String apiKey) {
        this.publisherId = publisherId;
        this.apiKey = apiKey;
    }

    @Override
    public AdSource getSource() {
        return AdSource.TeltelinAd;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * @param userAgent sent as the User-Agent of the token and ad calls; empty keeps the default
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public boolean isSSLEnabled() {
        return sslEnabled;
    }

    public boolean isLiveUrl() {
        return liveUrl;
    }
}
