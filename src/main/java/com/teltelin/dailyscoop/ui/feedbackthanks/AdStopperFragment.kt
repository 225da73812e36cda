/*
 * Shows a screen with two taps: exit swaps the container for InitialFragment, and keep showing
 * asks the host activity, as a RetryAdsListener, to retry an ad. onAttach captures the host as the
 * listener, and onViewsInitialized wires both taps and underlines the exit text. shouldRetry is a
 * one-shot guard shared by the tap handler and retry(), so after exit, a keep-showing tap or a
 * retry, further keep-showing taps send nothing. onResume and onPause keep the AppUtils ad-started
 * flag and isVisiable in step with the resumed state.
 */
package com.teltelin.dailyscoop.ui.feedbackthanks

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.databinding.ViewDataBinding

import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.databinding.FragmentAdsStopperBinding
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.utils.AppUtils

class AdStopperFragment : BaseFragment(), View.OnClickListener {

    companion object {
        val TAG: String = AdStopperFragment::class.java.name

        fun create(): AdStopperFragment {
            return AdStopperFragment()
        }
    }



    /**
     * The binding is cast to FragmentAdsStopperBinding in onViewsInitialized, so this layout must
     * produce that binding type.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_ads_stopper
    }

    /**
     * Set only in onAttach, so it stays null until the fragment is attached.
     */
    private var mRetryListener: RetryAdsListener? = null
    /**
     * Cleared by the exit tap, the keep-showing tap and retry(); once false, keep-showing taps do
     * nothing.
     */
    private var shouldRetry: Boolean = true
    
    private var mBinding: FragmentAdsStopperBinding? = null

    /**
     * Gate for retry(); in this class it is assigned false in onViewsInitialized,
     * onActivityCreated, retry and onResume.
     */
    private var isTimeElapsed: Boolean = false
    /**
     * True from onStart or onResume until onPause; retry() only fires while it is true.
     */
    private var isVisiable: Boolean = false



    override fun onViewsInitialized(
        binding: ViewDataBinding,
        view: View
    ) {
        Log.v(TAG, "Feedback thanks fragment onViewInitialized in starting")
        // The cast throws ClassCastException if the layout yields another binding, and the `!!`
        // uses below depend on this assignment.
        this.mBinding = binding as FragmentAdsStopperBinding
        mBinding!!.keepShowingTv.setOnClickListener(this)
        mBinding!!.exitTv.setOnClickListener(this)
        // This assigns rather than ORs, so any other paint flags on the exit text are replaced by
        // the underline flag.
        mBinding!!.exitTv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        isTimeElapsed = false
        Log.v(TAG, "Feedback thanks fragment onViewInitialized in last")

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v(TAG, "Feedback thanks fragment onActivityCreated in starting ")
        isTimeElapsed = false
        Log.v(TAG, "Feedback thanks fragment onActivityCreated in last ")
    }


    /**
     * The host must implement [RetryAdsListener]; otherwise attaching fails.
     */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RetryAdsListener) {
            mRetryListener = context
            Log.v(TAG, "Feedback thanks fragment onAttach retry ad listner")
        } else {
            throw RuntimeException("$context must implement RetryAdsListener")
        }
    }

    override fun onClick(view: View) {

        when (view.id) {
            R.id.exit_tv -> {
                shouldRetry = false
                // fragmentManager!! throws if the fragment is not attached;
                // commitAllowingStateLoss lets the swap run even after state was saved.
                fragmentManager!!.beginTransaction()
                    .replace(R.id.container, InitialFragment.create())
                    .commitAllowingStateLoss()

            }
            R.id.keep_showing_tv -> {
                // For example, the first tap clears shouldRetry and sends onRetryAd(true), and a
                // second tap finds it false and does nothing.
                if (null != mRetryListener && shouldRetry) {
                    shouldRetry = false
                    mRetryListener!!.onRetryAd(true)
                }
            }
        }

    }

    /**
     * Retry the ads only once the time has elapsed and we
     * are visible
     */
    private fun retry() {
        Log.v(TAG, "retry ${shouldRetry} isVisiable-> ${isVisiable}")
        if (null != mRetryListener && isTimeElapsed && isVisiable) {
            Log.v(TAG, "retry ${shouldRetry} isTimeElapsed->${isTimeElapsed} isVisiable-> ${isVisiable}")
            isTimeElapsed = false
            // retry() does not check shouldRetry, but it clears it so that later keep-showing taps
            // cannot send a second request.
            shouldRetry = false
            mRetryListener!!.onRetryAd(true)
            Log.v(TAG, "retry ${shouldRetry} isTimeElapsed->${isTimeElapsed} isVisiable-> ${isVisiable}")
        }
    }

    override fun onStart() {
        super.onStart()
        Log.v(TAG, "onStart isTimeElapsed-> ${isTimeElapsed} isVisiable-> ${isVisiable}")
        isVisiable = true
        Log.v(TAG, "onStart isTimeElapsed-> ${isTimeElapsed} isVisiable-> ${isVisiable}")
        if (isTimeElapsed) {
            Log.v(TAG, "onStart isTimeElapsed-> ${isTimeElapsed}")
        }

    }

    override fun onResume() {
        super.onResume()
        AppUtils.setAdstarted(true)
        Log.v(TAG, "onResume isTimeElapsed->${isTimeElapsed} isVisiable->${isVisiable}")
        isVisiable = true
        Log.v(TAG, "onResume isTimeElapsed->${isTimeElapsed} isVisiable->${isVisiable}")
        if (isTimeElapsed) {
            Log.v(TAG, "onResume isTimeElapsed->${isTimeElapsed}")
            retry()
            // This is cleared even when retry() declined, for example with a null listener, so one
            // elapsed state is used up by a single resume.
            isTimeElapsed = false
        }

    }

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "onPause")
        isVisiable = false
        Log.v(TAG, "onPause isVisiable->${isVisiable}")
        // This pairs with setAdstarted(true) in onResume, so the flag is true only while this
        // fragment is resumed.
        AppUtils.setAdstarted(false)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Log.v(TAG, "setMenuVisibility")
    }
}
