package com.teltelin.dailyscoop.ui.common

/**
 * Implemented by the activity that plays ads, so its screens can ask for the next one.
 */
interface RetryAdsListener {
    /**
     * @param fallbackOnNoNetwork when offline, also show the no-ads screen
     */
    fun onRetryAd(fallbackOnNoNetwork: Boolean)
}
