package com.teltelin.adsdk.storage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store (the token, the last location).
 */
public class AdPreferences {

    private static final String PREF_NAME = "teltelin_ads";

    private final SharedPreferences mPreferences;

    private AdPreferences(Application application) {
        mPreferences = application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AdPreferences create(Application application) {
        return new AdPreferences(application);
    }

    public void save(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, or "" when there is none
     */
    public String get(String key) {
        String value = mPreferences.getString(key, "");
        return value == null ? "" : value;
    }
}
