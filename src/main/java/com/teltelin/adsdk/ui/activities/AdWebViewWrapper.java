package com.teltelin.adsdk.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltelin.adsdk.vo.NCraveAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Plays an ad in a WebView: loads its page with the extra headers, counts its duration down once
 * the page has loaded (pausing while the screen is stopped or the member pauses), and reports
 * the end through {@link WebViewWrapCallback}. With the timeout enabled, a page that has not loaded
 * within the ad's page load time ends the ad cut short.
 */
public class AdWebViewWrapper {

    private static final long TICK_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mExtraHeaders;
    private WebView mWebView;
    private WebViewWrapCallback mCallback;
    private NCraveAd mAd;
    private boolean mTimeoutEnabled;
    private boolean mPageLoaded;
    private boolean mStopped;
    private boolean mPaused;
    private boolean mCounting;
    private boolean mCompleted;
    private int mRemainingSeconds;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainingSeconds--;
            if (mRemainingSeconds <= 0) {
                mRemainingSeconds = 0;
                mCounting = false;
                updateTimer();
                complete(true);
            } else {
                updateTimer();
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    private final Runnable mPageLoadTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mPageLoaded && !mCompleted) {
                if (mCallback != null) {
                    mCallback.onTimeOut();
                }
                complete(false);
            }
        }
    };

    public AdWebViewWrapper(WebView webView) {
        this(webView, Collections.emptyMap());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebViewWrapper(WebView webView, Map<String, String> extraHeaders) {
        mWebView = webView;
        mExtraHeaders = extraHeaders == null ? new HashMap<>() : new HashMap<>(extraHeaders);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed ad page ends the ad; a missing image or script does not.
                if (request.isForMainFrame() && !mPageLoaded) {
                    complete(false);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress(newProgress);
            }
        });
    }

    public void setCallback(WebViewWrapCallback callback) {
        mCallback = callback;
    }

    /**
     * @param enable true to end the ad when its page does not load within its page load time
     */
    public void enableTimeout(boolean enable) {
        mTimeoutEnabled = enable;
    }

    public void setAd(NCraveAd ad) {
        mAd = ad;
        mRemainingSeconds = ad == null ? 0 : Math.max(0, ad.getDuration());
    }

    /**
     * Loads the ad's page with the extra headers.
     */
    public void load() {
        if (mWebView == null || mAd == null || mAd.getUrl() == null || mAd.getUrl().isEmpty()) {
            complete(false);
            return;
        }
        mPageLoaded = false;
        updateTimer();
        if (mTimeoutEnabled && mAd.getPageLoadTime() > 0) {
            mHandler.postDelayed(mPageLoadTimeout, mAd.getPageLoadTime() * TICK_MS);
        }
        if (mExtraHeaders.isEmpty()) {
            mWebView.loadUrl(mAd.getUrl());
        } else {
            mWebView.loadUrl(mAd.getUrl(), mExtraHeaders);
        }
    }

    /**
     * @param stopped true while the screen is not visible; the countdown waits meanwhile
     */
    public void setStopped(boolean stopped) {
        mStopped = stopped;
        applyCountdownState();
    }

    /**
     * @param paused true when the member paused the ad, false when playing it again
     */
    public void timerStatus(boolean paused) {
        mPaused = paused;
        if (mWebView != null) {
            if (paused) {
                mWebView.onPause();
            } else {
                mWebView.onResume();
            }
        }
        applyCountdownState();
    }

    /**
     * Stops every timer and destroys the WebView.
     */
    public void releaseWebView() {
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mPageLoadTimeout);
        mCounting = false;
        mCallback = null;
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * @return remaining time as minutes and seconds, e.g. "0:25"
     */
    public static String formatRemaining(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private void onPageLoaded() {
        if (mPageLoaded || mCompleted) {
            return;
        }
        mPageLoaded = true;
        mHandler.removeCallbacks(mPageLoadTimeout);
        progress(100);
        if (mRemainingSeconds <= 0) {
            complete(true);
        } else {
            applyCountdownState();
        }
    }

    private void applyCountdownState() {
        boolean shouldCount = mPageLoaded && !mCompleted && !mStopped && !mPaused && mRemainingSeconds > 0;
        if (shouldCount && !mCounting) {
            mCounting = true;
            mHandler.postDelayed(mTick, TICK_MS);
        } else if (!shouldCount && mCounting) {
            mCounting = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    private void progress(int newProgress) {
        if (mCallback != null) {
            mCallback.onPageProgressChanged(!mCounting, newProgress);
        }
    }

    private void updateTimer() {
        if (mCallback != null) {
            mCallback.onUpdateAdElapsedTimer(formatRemaining(mRemainingSeconds));
        }
    }

    private void complete(boolean fullyComplete) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        mCounting = false;
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mPageLoadTimeout);
        if (mCallback != null) {
            mCallback.onAdComplete(fullyComplete);
        }
    }

    /**
     * Hears the ad's page and timer.
     */
    public interface WebViewWrapCallback {
        /**
         * The ad page did not load in time; {@link #onAdComplete(boolean)} with false follows.
         */
        void onTimeOut();

        void onPageProgressChanged(boolean isTimerStopped, int newProgress);

        void onUpdateAdElapsedTimer(String remainingTime);

        /**
         * @param fullyComplete true when the whole duration was watched
         */
        void onAdComplete(boolean fullyComplete);
    }
}
