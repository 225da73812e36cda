package com.teltelin.adsdk.utils;

import androidx.lifecycle.LiveData;

/**
 * A LiveData that holds null, for a request that is not set.
 *
 * @param <T> type of the data
 */
public class AbsentLiveData<T> extends LiveData<T> {

    private AbsentLiveData() {
        postValue(null);
    }

    public static <T> LiveData<T> create() {
        return new AbsentLiveData<>();
    }
}
