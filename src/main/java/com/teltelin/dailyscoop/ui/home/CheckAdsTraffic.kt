/*
 * Gates ad playback behind a server traffic check. checkTrafficRequest decides whether to send a
 * traffic request. Its response either opens a web screen for the returned URL or goes to
 * needToPlayVideo. Some request errors hand off to callTrafficValidateApi, whose response logs an
 * analytics event and also ends in needToPlayVideo. needToPlayVideo reads the stored traffic flag:
 * if it is set, the listener is told to play, with the flag from setNoNetwork; if not, a warning
 * is shown and the screen resets to the initial fragment. retryCount is shared by both paths.
 */
package com.teltelin.dailyscoop.ui.home

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.google.firebase.analytics.FirebaseAnalytics
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.TrafficValidateResponse
import com.teltelin.dailyscoop.ui.GeneralActivity
import com.teltelin.dailyscoop.ui.traffic.TrafficWebFragment
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * Home is the scope for both view models and the lifecycle owner for the LiveData observers, so
 * responses stop arriving once it is destroyed.
 */
class CheckAdsTraffic(private val activity: Home) : KoinComponent {

    companion object {
        val TAG = CheckAdsTraffic::class.java.name
    }

    /**
     * Shared by the request and validate handlers; it is reset to 0 on any success or after the
     * one allowed retry.
     */
    var retryCount = 0
    /**
     * Set only through setNoNetwork and passed unchanged to onAdsPlay.
     */
    private var noNetwork: Boolean = false

    val trafficViewModel: TrafficViewModel by activity.viewModel()
    val baseViewModel: BaseViewModel by activity.viewModel()
    /**
     * Lazy, so there is a single observer instance. LiveData ignores a repeat observe of the same
     * observer with the same owner, so repeated checks don't stack handlers.
     */
    private val trafficRequestResponseObserver by lazy { Observer<ApiResponse<TrafficValidateResponse>> { handleTrafficResponse(it) } }
    private val trafficValidateResponseObserver by lazy { Observer<ApiResponse<TrafficValidateResponse>> { handleTrafficValidationResponse(it) } }

    private fun handleTrafficResponse(trafficRequestResponse: ApiResponse<TrafficValidateResponse>?) {
        // A null response is ignored. LOADING does nothing, so only SUCCESS and ERROR move the
        // flow forward.
        when (trafficRequestResponse?.status ?: return) {
            ApiResponse.Status.SUCCESS -> {
                retryCount = 0
                val trafficRequestURL = trafficViewModel.getTrafficRequestURL()
                // Only a non-null, non-empty URL that isn't the literal "Error" in any case opens
                // the web screen; for example, "error" goes to the else branch.
                if (trafficRequestURL != null && !TextUtils.isEmpty(trafficRequestURL) && !trafficRequestURL.equals(
                        "Error",
                        ignoreCase = true
                    )
                ) {
                    // Playback is not started on this branch; it only opens GeneralActivity with
                    // TrafficWebFragment.
                    GeneralActivity.open(activity, TrafficWebFragment.TAG, trafficRequestURL, 583)
                } else {//check status response for traffic check and then give access to video
                    //we should only be here if we cant get expected
                    //result from the server for the URL
                    trafficViewModel.saveTrafficS()
                    needToPlayVideo()
                }
            }

            ApiResponse.Status.LOADING -> {

            }

            ApiResponse.Status.ERROR -> {
                val error = trafficRequestResponse.error
                // A message containing this text switches to the validate call instead of retrying
                // the request.
                if (error?.message?.contains("End of input at line") == true) {
                    callTrafficValidateApi()
                } else if (error?.message?.contains("500: Internal Server Error") == true) {
                    // The 500 retry runs at most once, then the counter resets to 0 and the flow
                    // falls through to needToPlayVideo. The counter is shared with the validate
                    // path, and a success resets it too.
                    if (retryCount < 1) {
                        retryCount++
                        checkTrafficRequest()
                    } else {
                        retryCount = 0
                        trafficViewModel.saveTrafficS()
                        needToPlayVideo()
                    }
                } else {
                    // Any other error skips saveTrafficS, so needToPlayVideo plays only if the
                    // flag was already set.
                    needToPlayVideo()
                }
            }
        }
    }


    private fun handleTrafficValidationResponse(trafficValidateResponse: ApiResponse<TrafficValidateResponse>?) {
        when (trafficValidateResponse?.status ?: return) {
            ApiResponse.Status.SUCCESS -> {
                retryCount = 0
                // Playback is decided before the analytics event is logged, so the event goes out
                // after the listener or dialog has been triggered.
                needToPlayVideo()
                if (trafficValidateResponse.data != null) {
                    // A null s falls into the else branch and is logged as IVT_Fail.
                    when (trafficValidateResponse.data?.s) {
                        -1 -> sendAnalytics("IVT_Incomplete")//incomplete IVT
                        1 -> sendAnalytics("IVT_Pass") //pass IVT
                        else -> sendAnalytics("IVT_Fail") //fail IVT
                    }
                }
            }

            ApiResponse.Status.ERROR -> {
                // An error that still carries data is logged the same way as a success, and then
                // playback is decided.
                if (trafficValidateResponse.data != null) {
                    when (trafficValidateResponse.data?.s) {
                        -1 -> sendAnalytics("IVT_Incomplete")//incomplete IVT
                        1 -> sendAnalytics("IVT_Pass") //pass IVT
                        else -> sendAnalytics("IVT_Fail") //fail IVT
                    }
                    needToPlayVideo()
                } else {
                    val error = trafficValidateResponse.error
                    if (error?.message?.contains("500: Internal Server Error") == true) {
                        // Follows the same one-retry rule as the request path, but the retry
                        // resends only the validate call.
                        if (retryCount < 1) {
                            retryCount++
                            callTrafficValidateApi()
                        } else {
                            retryCount = 0
                            trafficViewModel.saveTrafficS()
                            needToPlayVideo()
                        }
                    } else {
                        needToPlayVideo()
                    }
                }
            }

            ApiResponse.Status.LOADING -> {
            }
        }
    }

    /**
     * The outcome depends only on getTrafficSValue. False shows the traffic_error warning, whose
     * callback clears isCalled and swaps in InitialFragment. True notifies the listener, or does
     * nothing when no listener is set.
     */
    private fun needToPlayVideo() {
        if (!trafficViewModel.getTrafficSValue()) {
            activity.showWarnDialog(activity.getString(R.string.traffic_error)) {
                activity.isCalled = false
                // commitAllowingStateLoss lets the swap run even if the callback fires after the
                // activity has saved its state.
                activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.container, InitialFragment.create()).commitAllowingStateLoss()
            }
        } else {
            onAdsPlayListener?.onAdsPlay(noNetwork)
        }
    }


    /**
     * Only the event name varies; the params bundle is fixed. Exceptions are printed and
     * swallowed, so a logging failure does not stop the playback flow.
     */
    private fun sendAnalytics(event: String) {
        try {
            val params = Bundle()
            params.putString("Category", "IVT")
            params.putString("action", "IVT")
            params.putString("value", "")
            params.putString("label", "IVT")

            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            firebaseAnalytics.logEvent(event, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setNoNetwork(noNetwork: Boolean) {
        this.noNetwork = noNetwork
    }

    fun checkTrafficRequest() {
        // Without the check, saveTrafficS runs first so needToPlayVideo sees the pass.
        if (trafficViewModel.getNeedToCallFakeApi()) { //Check IVT
            // The IVT-check flag is cleared before the request is sent, so it is consumed by this
            // call.
            if (baseViewModel.getNcraveScoringRequired() || baseViewModel.getIVTCheckRequired()) {
                baseViewModel.saveIVTCheckRequired(false)
                trafficViewModel.setTrafficRequest()
                trafficViewModel.getTrafficResponse().observe(activity, trafficRequestResponseObserver)
            } else {
                needToPlayVideo()
            }
        } else {  //If don't need to check IVT
            trafficViewModel.saveTrafficS() //Give pass(Grace)
            needToPlayVideo()
        }
    }

    /**
     * Sends the validate request and routes its result to handleTrafficValidationResponse. It is
     * called from request errors and from validate retries.
     */
    fun callTrafficValidateApi() {
        trafficViewModel.setValidateRequest()
        trafficViewModel.getValidateResponse()
            .observe(activity, trafficValidateResponseObserver)
    }


    /**
     * fallbackOnNoNetwork carries the value last passed to setNoNetwork.
     */
    interface OnAdsPlayListener {
        fun onAdsPlay(fallbackOnNoNetwork: Boolean)
    }

    var onAdsPlayListener: OnAdsPlayListener? = null

    /**
     * Passing null stops play callbacks.
     */
    fun onAdsPlayListener(onAdsPlayListener: OnAdsPlayListener?) {
        this.onAdsPlayListener = onAdsPlayListener
    }

}
