/*
 * Holds the ad screen's views, each found by id once in the constructor, and an NCraveAd variable
 * whose setter writes the timer text from that ad's full duration and optional title.
 */
package com.teltelin.adsdk.databinding;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.ViewDataBinding;

import com.teltelin.adsdk.R;
import com.teltelin.adsdk.ui.activities.AdWebViewWrapper;
import com.teltelin.adsdk.vo.NCraveAd;

/**
 * Binding of activity_ncrave_screen. Its variable mAd shows the ad's full duration in the timer
 * until the countdown starts.
 */
public class ActivityNcraveScreenBinding extends ViewDataBinding {

    public final WebView nCraveWebView;
    public final ToggleButton playPauseBtn;
    public final ProgressBar webViewProgressBar;
    public final TextView ncraveTimer;
    public final FrameLayout webViewContainer;

    private NCraveAd mAd;

    public ActivityNcraveScreenBinding(View root) {
        super(root);
        nCraveWebView = root.findViewById(R.id.n_crave_web_view);
        playPauseBtn = root.findViewById(R.id.play_pause_btn);
        webViewProgressBar = root.findViewById(R.id.web_view_progress_bar);
        ncraveTimer = root.findViewById(R.id.ncrave_timer);
        webViewContainer = root.findViewById(R.id.web_view_container);
    }

    public NCraveAd getMAd() {
        return mAd;
    }

    /**
     * Null clears the timer text. Otherwise the duration is formatted as minutes and seconds, so
     * 90 becomes "1:30".
     */
    public void setMAd(NCraveAd ad) {
        mAd = ad;
        if (ad == null) {
            ncraveTimer.setText(null);
            return;
        }
        String time = AdWebViewWrapper.formatRemaining(ad.getDuration());
        // TextUtils.isEmpty treats a null title as empty, so please_watch_for is used. Otherwise
        // please_watch_with_title gets the title first and the time second.
        if (TextUtils.isEmpty(ad.getAdTitleText())) {
            ncraveTimer.setText(getRoot().getContext().getString(R.string.please_watch_for, time));
        } else {
            ncraveTimer.setText(getRoot().getContext().getString(R.string.please_watch_with_title, ad.getAdTitleText(), time));
        }
    }
}
