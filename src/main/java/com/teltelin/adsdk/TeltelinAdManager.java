package com.teltelin.adsdk;

import com.teltelin.adsdk.ad.AdSource;
import com.teltelin.adsdk.ad.BaseAd;
import com.teltelin.adsdk.ad.TeltelinAdConfig;
import com.teltelin.adsdk.ad.ncrave.TeltelinAd;
import com.teltelin.adsdk.debug.AdDebugHelp;
import com.teltelin.adsdk.vo.NCraveAd;

import java.util.LinkedList;

/**
 * Holds the state of the running ad flow: its config, the queue of ads still to try, the loader
 * color and the listener that hears each status.
 */
public class TeltelinAdManager {

    public static final int STATUS_FLOW_START = 0;
    public static final int STATUS_REQUESTED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_NOT_FOUND = 3;
    public static final int STATUS_TOKEN_FAILED = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_FINISHED_WITH_ERROR = 6;
    public static final int STATUS_FLOW_FINISHED = 7;

    private static TeltelinAdManager sInstance;

    public TeltelinAdConfig mConfig;
    private final LinkedList<BaseAd> mAdsQueue;
    private final AdListener mListener;
    private final String mLoaderColor;

    private TeltelinAdManager(TeltelinAdConfig config, AdListener listener, String loaderColor) {
        mConfig = config;
        mListener = listener;
        mLoaderColor = loaderColor;
        mAdsQueue = new LinkedList<>(config.getAdsQueue());
    }

    /**
     * Starts a new flow: replaces the manager of any earlier flow.
     */
    static TeltelinAdManager setup(TeltelinAdConfig config, AdListener listener, String loaderColor) {
        sInstance = new TeltelinAdManager(config, listener, loaderColor);
        return sInstance;
    }

    /**
     * @return the manager of the current flow, or null when no flow was launched
     */
    public static TeltelinAdManager getInstance() {
        return sInstance;
    }

    public TeltelinAdConfig getmConfig() {
        return mConfig;
    }

    public String getLoaderColor() {
        return mLoaderColor;
    }

    /**
     * Moves every TeltelinAd to the front of the queue, keeping the order within each group.
     */
    public void prioritize() {
        LinkedList<BaseAd> first = new LinkedList<>();
        LinkedList<BaseAd> rest = new LinkedList<>();
        for (BaseAd ad : mAdsQueue) {
            if (ad instanceof TeltelinAd) {
                first.add(ad);
            } else {
                rest.add(ad);
            }
        }
        mAdsQueue.clear();
        mAdsQueue.addAll(first);
        mAdsQueue.addAll(rest);
    }

    /**
     * Removes the next ad from the queue.
     *
     * @return the next ad, or null when the queue is empty
     */
    public BaseAd getNextAd() {
        return mAdsQueue.poll();
    }

    public void notifyStatus(AdSource source, int status) {
        notifyStatus(source, status, null);
    }

    /**
     * Reports a status of the flow to the listener.
     *
     * @param source the network the status is about
     * @param status one of the STATUS_ codes
     * @param ad     the ad that started, for {@link #STATUS_STARTED}
     */
    public void notifyStatus(AdSource source, int status, NCraveAd ad) {
        AdDebugHelp.log("notifyStatus " + source + " " + status);
        if (mListener == null) {
            return;
        }
        switch (status) {
            case STATUS_FLOW_START:
                mListener.onAdFlowStart();
                break;
            case STATUS_REQUESTED:
                mListener.onAdRequested(source);
                break;
            case STATUS_STARTED:
                if (ad != null) {
                    mListener.onAdStarted(source, ad);
                }
                break;
            case STATUS_NOT_FOUND:
                mListener.onAdNotFound(source, "No ad found");
                break;
            case STATUS_TOKEN_FAILED:
                mListener.onAdNotFound(source, "Token request failed");
                break;
            case STATUS_FINISHED:
                mListener.onAdFinished(source, false);
                break;
            case STATUS_FINISHED_WITH_ERROR:
                mListener.onAdFinished(source, true);
                break;
            case STATUS_FLOW_FINISHED:
                mListener.onAdFlowFinished();
                break;
            default:
                AdDebugHelp.log("Unknown status " + status);
                break;
        }
    }

    /**
     * Hears the progress of an ad flow.
     */
    public interface AdListener {
        void onAdFlowStart();

        void onAdRequested(AdSource source);

        void onAdNotFound(AdSource source, String error);

        void onAdStarted(AdSource source, NCraveAd nCraveAd);

        /**
         * @param error true when the ad was cut short
         */
        void onAdFinished(AdSource source, boolean error);

        void onAdFlowFinished();
    }
}
