package com.teltelin.adsdk.ad;

/**
 * Identifies the ad network an ad comes from. Kept as a class with fixed instances, so callers
 * can compare sources and read name() the same way from Java and Kotlin.
 */
public final class AdSource {

    public static final AdSource TeltelinAd = new AdSource("TeltelinAd");

    private final String mName;

    private AdSource(String name) {
        mName = name;
    }

    public String name() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
