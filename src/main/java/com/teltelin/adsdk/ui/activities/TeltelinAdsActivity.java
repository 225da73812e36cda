/*
 * Shows one NCraveAd in a web view through AdWebViewWrapper and reports back to the activity that
 * started it with request code 100. The ad arrives as a serializable intent extra, is bound to the
 * layout and handed to the wrapper. The wrapper then drives the page progress bar, the countdown
 * text and the end of the ad through the WebViewWrapCallback methods. onAdComplete returns
 * RESULT_OK only when the ad fully completed. When enabled, the play/pause button pauses or
 * resumes the wrapper's timer, and stopping the activity marks the wrapper as stopped.
 */
package com.teltelin.adsdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.teltelin.adsdk.R;
import com.teltelin.adsdk.databinding.ActivityNcraveScreenBinding;
import com.teltelin.adsdk.vo.NCraveAd;

import java.util.HashMap;
import java.util.Map;

public class TeltelinAdsActivity extends BaseActivity implements AdWebViewWrapper.WebViewWrapCallback, View.OnClickListener {
    private static final String TAG = TeltelinAdsActivity.class.getName();
    public static final int INTENT_REQUEST_CODE = 100;
    public static final String KEY_AD = "ad";
    private ActivityNcraveScreenBinding mBinding;
    private AdWebViewWrapper mWeb;
    private NCraveAd mAd;

    /**
     * Static utility method for easy usage.
     *
     * @param activity
     * @param ad       Ad to be shown
     */
    public static void start(Activity activity, NCraveAd ad) {
        Intent intent = new Intent(activity, TeltelinAdsActivity.class);
        // onCreate reads this back with getSerializableExtra under the same key.
        intent.putExtra(KEY_AD, ad);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_ncrave_screen);

        // The extra header is added only when the config flag is false; with the flag true the
        // wrapper is built without extra headers.
        if (!this.mAdManager.mConfig.isXRequestedWithEnable()) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("X-Requested-With", this.mAdManager.mConfig.xRequestedWithText());
            mWeb = new AdWebViewWrapper(mBinding.nCraveWebView, extraHeaders);
        } else {
            mWeb = new AdWebViewWrapper(mBinding.nCraveWebView);
        }

        mWeb.setCallback(this);

        mAd = (NCraveAd) getIntent().getSerializableExtra(KEY_AD);
        // Finishing without setResult gives the caller RESULT_CANCELED, which MainAdsActivity
        // reports as finished with error.
        if (mAd == null) {
            //Activity is not set up properly to receive Ad.
            finish();
        } else {
            checkPlayButton();
            mBinding.setMAd(mAd);
            loadAd();
        }

    }

    /**
     * Checks {@link NCraveAd#isEnablePauseButton()}
     */
    private void checkPlayButton() {
        // INVISIBLE keeps the button's space in the layout, and with the listener set to null
        // clicks on it do nothing.
        mBinding.playPauseBtn.setVisibility((mAd.isEnablePauseButton()) ? View.VISIBLE : View.INVISIBLE);
        mBinding.playPauseBtn.setOnClickListener((mAd.isEnablePauseButton()) ? this : null);
    }

    /**
     * Method to load Ads
     */
    private void loadAd() {
        if (mWeb != null) {
            mWeb.enableTimeout(true);
            mWeb.setAd(mBinding.getMAd());
            mWeb.load();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWeb != null) {
            mWeb.setStopped(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mWeb != null) {
            mWeb.setStopped(false);
        }
    }

    @Override
    public void onTimeOut() {
    }

    @Override
    public void onPageProgressChanged(boolean isTimerStopped, int newProgress) {
        // The bar is shown on each progress update and hidden once progress reaches 100, so a
        // later reload shows it again.
        if (!mBinding.webViewProgressBar.isShown()) {
            mBinding.webViewProgressBar.setVisibility(View.VISIBLE);
        }
        mBinding.webViewProgressBar.setProgress(newProgress);
        if (newProgress == 100) {
            mBinding.webViewProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateAdElapsedTimer(String remainingTime) {
        //Attach to UI.
        try {
            String text;
            if (TextUtils.isEmpty(mAd.getAdTitleText())) {
                text = String.format(getString(R.string.please_watch_for), remainingTime);
            } else {
                text = String.format(getString(R.string.please_watch_with_title), mAd.getAdTitleText(), remainingTime);
            }
            Spannable spannable = new SpannableString(text);
            // Only the first occurrence of remainingTime is bolded; for example, if it starts at
            // index 17 and is 2 characters long, the span covers 17 to 19. If the title contains
            // the same text earlier, that earlier copy is bolded instead. If the text is absent,
            // indexOf returns -1, setSpan throws, and the catch leaves the previous timer text in
            // place.
            spannable.setSpan(
                    new StyleSpan(android.graphics.Typeface.BOLD),
                    text.indexOf(remainingTime),
                    text.indexOf(remainingTime) + remainingTime.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBinding.ncraveTimer.setText(spannable);
        } catch (Exception e) {
            Log.e(TAG, "onUpdateAdElapsedTimer Exception - " + e.getMessage());
        }
    }

    @Override
    public void onAdComplete(boolean fullyComplete) {
        //Ad playback ends
        //Send back result back to Parent
        Log.v(TAG, "Moving on to next");
        // fullyComplete decides the result code that the caller reports as finished or as finished
        // with error.
        setResult((fullyComplete) ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Cleanup
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The web view is taken out of its container before the wrapper releases it.
        mBinding.webViewContainer.removeAllViews();
        if (mWeb != null) {
            mWeb.releaseWebView();
        }
    }

    @Override
    public void onBackPressed() {
        //disable back btn.
    }

    @Override
    public void onClick(View v) {
        //ONLY play pause button is eligible
        if (v.getId() == R.id.play_pause_btn) {
            // The selected state flips on each click, and the new state is passed to the wrapper's
            // timer.
            boolean selected = !v.isSelected();
            v.setSelected(selected);
            mWeb.timerStatus(v.isSelected());
        }
    }

}
