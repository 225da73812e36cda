/*
 * Shows a thank-you screen with a countdown inherited from TimerFragment, which starts 500 ms
 * after onActivityCreated using LIKEDISLIKETIMER from the saved global settings. When the timer
 * reports that it has finished at zero, isTimeElapsed is set and retry() asks the host activity,
 * as a RetryAdsListener, to retry an ad if the screen is visible. If the countdown ends while the
 * fragment is paused, the flag survives until onResume, which retries unless
 * getNcraveScoringRequired() is true. Tapping go now retries at once, and exit swaps in
 * InitialFragment; both share the one-shot shouldRetry guard. timerStatus lets callers pause or
 * restart the countdown until time has elapsed.
 */
package com.teltelin.dailyscoop.ui.feedbackthanks

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.databinding.ViewDataBinding

import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.databinding.FragmentFeedbackThanksBinding
import com.teltelin.dailyscoop.ui.TimerFragment
import com.teltelin.dailyscoop.ui.common.ProgressWheel
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.utils.AppUtils
import com.teltelin.dailyscoop.viewmodel.BaseViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackThanksFragment : TimerFragment(), View.OnClickListener {

    companion object {
        val TAG: String = FeedbackThanksFragment::class.java.name

        fun create(): FeedbackThanksFragment {
            return FeedbackThanksFragment()
        }
    }

    override fun getProgressWheel(): ProgressWheel {
        // mBinding!! throws if this is called before onViewsInitialized has stored the binding.
        return mBinding!!.timerInclude.timerProgress
    }

    /**
     * Resolved by the Koin viewModel delegate on first access, which here is inside the delayed
     * timer start or onResume.
     */
    private val baseViewModel: BaseViewModel by viewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback_thanks
    }

    private var mRetryListener: RetryAdsListener? = null
    /**
     * Cleared by the exit tap, the go-now tap and retry(); once false, go-now taps send nothing.
     */
    private var shouldRetry: Boolean = true
    private var mBinding: FragmentFeedbackThanksBinding? = null

    /**
     * Set true only in onTimeUpdated when the countdown ends; it is reset in onViewsInitialized,
     * onActivityCreated, retry and onResume.
     */
    private var isTimeElapsed: Boolean = false
    /**
     * True from onStart or onResume until onPause; retry() needs it.
     */
    private var isVisiable: Boolean = false

    override fun onTimeUpdated(finished: Boolean, percentageProgress: Int, displayTime: Int) {
        Log.v(TAG, "onTimeUpdated finished-> ${finished}")
        // All three must hold, so a tick with finished true but displayTime 1 is ignored.
        if (finished && percentageProgress == 0 && displayTime == 0) {
            Log.v(TAG, "onTimeUpdated finished-> ${finished}")
            // This is set before retry() so that it survives a declined retry. For example, if the
            // timer ends while paused, isVisiable is false, retry() does nothing, and onResume
            // later finds isTimeElapsed true and retries.
            isTimeElapsed = true
            retry()
        }
    }

    override fun onViewsInitialized(
        binding: ViewDataBinding,
        view: View
    ) {
        Log.v(TAG, "Feedback thanks fragment onViewInitialized in starting")
        this.mBinding = binding as FragmentFeedbackThanksBinding
        mBinding!!.feedbackThanksGoNow.setOnClickListener(this)
        mBinding!!.exitTv.setOnClickListener(this)
        mBinding!!.exitTv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        isTimeElapsed = false

        Log.v(TAG, "Feedback thanks fragment onViewInitialized in last")


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v(TAG, "Feedback thanks fragment onActivityCreated in starting ")
        isTimeElapsed = false
        // The settings value is read when the runnable runs, 500 ms later, rather than at post
        // time.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER)
            }
        }, 500)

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
                // fragmentManager!! throws if the fragment is detached; commitAllowingStateLoss
                // allows the swap after state was saved.
                fragmentManager!!.beginTransaction()
                    .replace(R.id.container, InitialFragment.create())
                    .commitAllowingStateLoss()

            }
            R.id.feedback_thanks_go_now -> {
                // For example, the first tap clears shouldRetry and sends onRetryAd(true), and a
                // second tap finds it false.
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
        // If isVisiable is false here, isTimeElapsed is left true so that onResume can retry
        // later.
        if (null != mRetryListener && isTimeElapsed && isVisiable) {
            Log.v(TAG, "retry ${shouldRetry} isTimeElapsed->${isTimeElapsed} isVisiable-> ${isVisiable}")
            isTimeElapsed = false
            // This does not check shouldRetry, but clearing it blocks a later go-now tap from
            // sending a second request.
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
        // This pairs with setAdstarted(false) in onPause, so the flag tracks whether this fragment
        // is resumed.
        AppUtils.setAdstarted(true)
        Log.v(TAG, "onResume isTimeElapsed->${isTimeElapsed} isVisiable->${isVisiable}")
        isVisiable = true
        Log.v(TAG, "onResume isTimeElapsed->${isTimeElapsed} isVisiable->${isVisiable}")
        // While getNcraveScoringRequired() is true, the resume retry is skipped and isTimeElapsed
        // stays set.
        if (isTimeElapsed && !baseViewModel.getNcraveScoringRequired()) {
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
        AppUtils.setAdstarted(false)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Log.v(TAG, "setMenuVisibility")
    }

    /**
     * Starts or Stops the progress of a timer
     *
     * @param [isStart] determins whather to start or stop the timer
     */
    fun timerStatus(isStart: Boolean) {
        // Once the time has elapsed or the countdown has finished, start and stop requests are
        // ignored, so a finished countdown is not restarted.
        if (this.isTimeElapsed || isTimerFinished())
            return
        if (isStart) {
            // Passes the same LIKEDISLIKETIMER setting used for the first start in
            // onActivityCreated.
            startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER)
        } else {
            stopTimer()
        }
    }


}
