/*
 * Shows the coin amount passed to create() and runs a countdown whose length comes from saved
 * global settings; when it runs out, it asks the host activity to retry an ad. The host must
 * implement RetryAdsListener. If the countdown ends while the fragment is paused, isTimeElapsed
 * stays set and onResume fires the retry later, unless getNcraveScoringRequired() is true. The
 * user can tap retry once, guarded by shouldRetry, or tap exit, which swaps the container to
 * InitialFragment.
 */
package com.teltelin.dailyscoop.ui.earn

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.config.FlavourConstant
import com.teltelin.dailyscoop.databinding.FragmentEarnedSbBinding
import com.teltelin.dailyscoop.ui.TimerFragment
import com.teltelin.dailyscoop.ui.common.ProgressWheel
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This class handles to display of Earned Scoopy Bucks in coin.
 */
class EarnedSBFragment : TimerFragment(), View.OnClickListener {

    /**
     * Set when the countdown reaches zero and cleared once a retry fires or onResume handles it;
     * while set, timerStatus() cannot restart the timer.
     */
    private var isTimeElapsed: Boolean = false
    private var mRetryListener: RetryAdsListener? = null
    private var mBinding: FragmentEarnedSbBinding? = null
    /**
     * One-shot guard for the retry button, cleared by the button itself, by exit and by the
     * automatic retry.
     */
    private var shouldRetry = true
    /**
     * True only between onResume and onPause, so an automatic retry never fires while the fragment
     * is hidden.
     */
    private var isVisiable: Boolean = false
    private val baseViewModel : BaseViewModel by viewModel()

    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        mBinding = binding as FragmentEarnedSbBinding
        // Requires the arguments bundle set by create(); getInt yields 0 if the key is absent.
        val earnedCoins = arguments!!.getInt("award_amount")
        mBinding!!.sbInclude.sbAmountTv.text = earnedCoins.toString()
        mBinding!!.earnedRetry.setOnClickListener(this)
        mBinding!!.exitTv.setOnClickListener(this)
        isTimeElapsed = false
        mBinding!!.exitTv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        Log.v(TAG, "onViewsInitialized ")
        if (FlavourConstant.IS_MY_POINT) {
            // Example: 1 shows the singular label, while 0 or 5 show the plural; other flavours
            // keep the layout's text.
            mBinding!!.sbInclude.sbNameTv.text = if (earnedCoins == 1) getString(R.string.lbl_point) else getString(R.string.lbl_points)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isTimeElapsed = false
        // Posting defers the start until after this callback returns instead of starting inline.
        mHandler.post { startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER.toInt()) }
        Log.v(TAG, "onActivityCreated ")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RetryAdsListener) {
            throw RuntimeException("$context must implement RetryAdsListener")
        }
        mRetryListener = context
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.earned_retry -> {
                // Example: the first tap calls onRetryAd(true) and clears shouldRetry, so a second
                // tap does nothing.
                if (mRetryListener != null && shouldRetry) {
                    shouldRetry = false
                    mRetryListener!!.onRetryAd(true)
                }
            }
            R.id.exit_tv -> {
                shouldRetry = false
                // commitAllowingStateLoss lets the swap run even after state was saved, at the
                // risk of losing it on restore.
                fragmentManager!!.beginTransaction().replace(R.id.container, InitialFragment.create()).commitAllowingStateLoss()
            }
        }
    }

    override fun getProgressWheel(): ProgressWheel = mBinding!!.timerInclude.timerProgressSmall

    override fun getLayoutId(): Int = R.layout.fragment_earned_sb

    override fun onTimeUpdated(finished: Boolean, percentageProgress: Int, displayTime: Int) {
        Log.v(TAG, "onTimeUpdated finished -> $finished")
        // Only the final tick, with zero progress and zero display time, counts as elapsed; other
        // ticks are just logged.
        if (finished && percentageProgress == 0 && displayTime == 0) {
            Log.v(TAG, "onTimeUpdated finished-> $finished")
            isTimeElapsed = true
            retry()

        }
    }

    private fun retry() {
        Log.v(TAG, "retry")
        // Example: if the timer ends while paused, isVisiable is false, nothing fires and
        // isTimeElapsed stays true for onResume.
        if (mRetryListener != null && isTimeElapsed && isVisiable) {
            Log.v(TAG, "retry $shouldRetry isTimeElapsed-> $isTimeElapsed isVisiable-> $isVisiable")
            shouldRetry = false
            isTimeElapsed = false
            mRetryListener!!.onRetryAd(true)
            Log.v(TAG, "retry $shouldRetry isTimeElapsed-> $isTimeElapsed isVisiable-> $isVisiable")
        }
    }

    override fun onResume() {
        super.onResume()
        isVisiable = true
        Log.v(TAG, "onResume")
        // Leaves isTimeElapsed true without retrying, which also keeps timerStatus() from
        // restarting the timer.
        if (isTimeElapsed && baseViewModel.getNcraveScoringRequired()) {
            return
        }
        if(isTimeElapsed) {
            Log.v(TAG, "onResume isTimeElapsed-> $isTimeElapsed")
            retry()
            // Cleared even if retry() did not fire, for instance when no listener is attached.
            isTimeElapsed = false
        }
    }

    override fun onPause() {
        super.onPause()
        isVisiable = false
        Log.v(TAG, "onPause + ")
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Log.e(TAG ,"setMenuVisibility")
    }

    fun timerStatus(isStart: Boolean) {
        // Once elapsed or finished, outside start and stop requests cannot restart the timer.
        if (isTimeElapsed || isTimerFinished())
            return
        if (isStart) {
            startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER.toInt())
        } else {
            stopTimer()
        }

    }

    companion object {
        val TAG: String = EarnedSBFragment::class.java.name

        /**
         * The default of 0 displays "0" with the plural label.
         */
        fun create(awardAmount: Int = 0): EarnedSBFragment {
            val fragment = EarnedSBFragment()
            val bundle = Bundle()
            bundle.putInt("award_amount", awardAmount)
            fragment.arguments = bundle
            return fragment
        }
    }
}
