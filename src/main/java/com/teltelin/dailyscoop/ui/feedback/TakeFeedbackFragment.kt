/*
 * Shows a like, dislike or continue feedback screen for a list of ad fill entries, sends the
 * user's choice as a segment request, and routes to the next screen from the server reply. The
 * arguments set in create are read back in onActivityCreated and onViewsInitialized; the view
 * model's response is observed and handled by handleVideoSegmentResponse. An optional countdown
 * submits a neutral answer when it runs out. isUserGaveFeedback is shared by the clicks, the timer
 * and timerStatus, so only the first of them sends a request. The host activity must be Home and
 * must implement RetryAdsListener.
 */
package com.teltelin.dailyscoop.ui.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.firebase.analytics.FirebaseAnalytics
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.FragmentFeedbackBinding
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.response.AdFillData
import com.teltelin.dailyscoop.model.response.VideoSegmentResponse
import com.teltelin.dailyscoop.ui.TimerFragment
import com.teltelin.dailyscoop.ui.common.OnSwipeTouchListener
import com.teltelin.dailyscoop.ui.common.ProgressWheel
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.earn.EarnedSBFragment
import com.teltelin.dailyscoop.ui.feedbackthanks.AdStopperFragment
import com.teltelin.dailyscoop.ui.feedbackthanks.FeedbackThanksFragment
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.utils.AppUtils
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import com.teltelin.dailyscoop.viewmodel.TakeFeedbackViewModel
import java.io.Serializable
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TakeFeedbackFragment : TimerFragment(), View.OnClickListener {

    companion object {

        val TAG: String = TakeFeedbackFragment::class.java.name

        /**
         * The "TYPE" value is read back in onActivityCreated as a MutableList of AdFillData, and
         * "isTimerEnable" is read in onViewsInitialized to choose between the continue button and
         * the countdown.
         */
        fun create(type: Serializable? = null, isTimerEnable: Boolean = false) = TakeFeedbackFragment().apply {
            arguments = with(Bundle()) {
                putSerializable("TYPE", type)
                putBoolean("isTimerEnable", isTimerEnable)
                this
            }
        }
    }

    /**
     * Set in onActivityCreated and used for every screen replacement in
     * handleVideoSegmentResponse, so a response must not be handled before that point.
     */
    var activityFragmentManager: FragmentManager? = null
    private var mRetryListener: RetryAdsListener? = null
    private var adFillData: MutableList<AdFillData> = mutableListOf()
    private var isTimerEnable: Boolean = false
    /**
     * Becomes true on the first submission and is never reset here, which blocks later clicks,
     * timer expiry and timerStatus from sending again.
     */
    private var isUserGaveFeedback: Boolean = false
    private var mBinding: FragmentFeedbackBinding? = null

    /**
     * Used here only to read the LIKEDISLIKETIMER global setting that sets the countdown length.
     */
    private val baseViewModel: BaseViewModel by lazy {
        getViewModel<BaseViewModel>()
    }

    val mTakeFeedbackVM: TakeFeedbackViewModel by lazy {
        getViewModel<TakeFeedbackViewModel>()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v(TAG, "onActivityCreated")
        activityFragmentManager = (activity as Home).supportFragmentManager
        (activity as Home).showLoader(false)
        // The list is emptied first and then replaced by the argument list, so without arguments
        // the request carries an empty list.
        adFillData.clear()
        if (arguments != null) {
            adFillData = arguments!!.getSerializable("TYPE") as MutableList<AdFillData>
        }
        // The observer is bound to this fragment's lifecycle, so replies arrive only while the
        // fragment is at least started.
        mTakeFeedbackVM.videoSegmentResponse.observe(this, videoSegmentObserver)
    }


    val videoSegmentObserver: Observer<ApiResponse<VideoSegmentResponse>> by lazy {
        Observer<ApiResponse<VideoSegmentResponse>> {
            handleVideoSegmentResponse(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // The shared adstarted flag is true only between onResume and onPause of this screen.
        AppUtils.adstarted = false
    }

    override fun onResume() {
        super.onResume()
        AppUtils.adstarted = true
    }

    /**
     * Each reply first hides or shows the Home loader and then replaces the container with one
     * screen. The one exception is a retry, which leaves this screen in place and asks the host
     * activity to retry the ad.
     */
    internal fun handleVideoSegmentResponse(videoSegmentResponseResource: ApiResponse<VideoSegmentResponse>) {
        when (videoSegmentResponseResource.status) {
            ApiResponse.Status.SUCCESS -> {
                (context as Home).showLoader(false)
                val response = videoSegmentResponseResource.data!!

                // A 400 reply stops here only if isAuthorized returns true; otherwise it reaches
                // the non-200 branch below, which shows the message and goes back to the initial
                // screen.
                if (response.status == 400) {
                    if ((context as BaseActivity).isAuthorized(response = videoSegmentResponseResource.data!!)) {
                        return
                    }
                }
                if (response.status == 200) {
                    // A winning reply logs the award event and opens the earned screen with
                    // award_amount.
                    if (response.isIs_winner) {
                        val parameters = Bundle()
                        Log.v(TAG, "handleVideoSegmentResponse + EarnedSBFragment")
                        FirebaseAnalytics.getInstance(context!!)
                            .logEvent("nCrave_ad_Awarded", parameters)

                        activityFragmentManager!!.beginTransaction()
                            .replace(
                                R.id.container,
                                EarnedSBFragment.create(response.award_amount)
                            ).commitAllowingStateLoss()
                    } else {
                        // With engagement 0, the app goes to the stopper screen once the user has
                        // been inactive past the limit; before that it asks the host to retry the
                        // ad. Any other engagement value leads to the thanks screen.
                        if (mTakeFeedbackVM.getVideoSegmentValue() != null && mTakeFeedbackVM.getVideoSegmentValue()?.engagement == 0) {
                            if (isInteractionOver()) {
                                activityFragmentManager!!.beginTransaction()
                                    .replace(R.id.container, AdStopperFragment.create())
                                    .commitAllowingStateLoss()
                            } else {
                                if (mRetryListener != null) {
                                    Log.v(TAG, "handleVideoSegmentResponse + Retry")
                                    mRetryListener!!.onRetryAd(true)
                                }
                            }
                        } else {
                            Log.v(TAG, "handleVideoSegmentResponse + FeedbackThanksFragment")
                            activityFragmentManager!!.beginTransaction()
                                .replace(R.id.container, FeedbackThanksFragment.create())
                                .commitAllowingStateLoss()
                        }
                    }
                } else {
                    (context as BaseActivity).showSimpleDialog(response.message!!)
                    // A status other than 200 or an authorized 400 shows the server message and
                    // returns to the initial screen.
                    activityFragmentManager!!.beginTransaction()
                        .replace(R.id.container, InitialFragment.create()).commitAllowingStateLoss()
                }
            }
            // A failed request shows the default dialog and also returns to the initial screen.
            ApiResponse.Status.ERROR -> {
                (context as Home).showLoader(false)
                (context as BaseActivity).showSimpleDialog()
                Log.v(TAG, "handleVideoSegmentResponse + InitialFragment")
                activityFragmentManager!!.beginTransaction()
                    .replace(R.id.container, InitialFragment.create()).commitAllowingStateLoss()
            }
            ApiResponse.Status.LOADING -> {
                (context as Home).showLoader(true)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        // The binding is kept because getProgressWheel reads the timer view from it.
        mBinding = binding as FragmentFeedbackBinding
        mBinding!!.feedbackLikeButton.setOnClickListener(this)
        mBinding!!.feedbackDislikeButton.setOnClickListener(this)

        mBinding!!.continueBtn.setOnClickListener(this)

        //Set Fragment Swipe
        mBinding!!.feedbackParentLyt.setOnTouchListener(object :
            OnSwipeTouchListener(
                context
            ) {
            override fun onSwipeRight() {
                if (!isUserGaveFeedback) {
                }
            }

            override fun onSwipeLeft() {
                if (!isUserGaveFeedback) {
                }
            }
        })

        // With the timer on, the continue button is hidden, so a neutral answer can come only from
        // the countdown running out.
        if (arguments != null) {
            isTimerEnable = arguments!!.getBoolean("isTimerEnable")
        }

        //handle continue and Timer visibility
        mBinding!!.continueBtn.visibility = if (isTimerEnable) View.GONE else View.VISIBLE
        mBinding!!.timerInclude.root.visibility = if (isTimerEnable) View.VISIBLE else View.GONE

        //Start Timer
        try {
            if (isTimerEnable) {
                // The start is posted to the handler so it runs after view setup. An exception
                // thrown while reading settings is caught, so the screen still works without a
                // countdown.
                mHandler.post(Runnable {
                    startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER)
                })
            }
        } catch (e: Exception) {
        }
    }

    //cast retry ads listener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is stored as the retry target; attaching to any other activity throws, so the
        // retry branch always has a listener.
        if (context is RetryAdsListener) mRetryListener = context
        else throw RuntimeException(context.toString() + " must implement RetryAdsListener")
    }

    /**
     * Feedback codes are 1 for like, 2 for dislike and 0 for continue, where 0 matches the value
     * sent on timer expiry.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.feedback_like_button -> {
                if (!isUserGaveFeedback)
                    onUserFeedbackReceived(1)
            }
            R.id.continue_btn -> {
                if (!isUserGaveFeedback)
                    onUserFeedbackReceived(0)
            }
            R.id.feedback_dislike_button -> {
                if (!isUserGaveFeedback)
                    onUserFeedbackReceived(2)
            }
        }
    }

    private fun onUserFeedbackReceived(feedback: Int) {
        // The flag is set before the request is sent, so repeated taps while the request is
        // loading are ignored.
        isUserGaveFeedback = true
        val memberId = mTakeFeedbackVM.getUserMemberId()
        val segmentRequest = RequestParams.getSegmentRequest(feedback, memberId, adFillData)
        mTakeFeedbackVM.executeVideoSegmentRequest(segmentRequest)
    }

    //check user interaction over
    private fun isInteractionOver(): Boolean {
        // The method compares the time since the last app interaction with INACTIVITYTIMER hours,
        // using "2" when no settings are saved. For example, "2" gives 7,200,000 ms, so a last
        // interaction 3 hours ago returns true. An empty value gives 0 hours, so any non-negative
        // elapsed time counts as over.
        val lastInteractTime = mTakeFeedbackVM.getLastAppIntractTime()
        val currentTime = System.currentTimeMillis()

        val interactionTime = currentTime - lastInteractTime
        val interactionOverHours =
            if (mTakeFeedbackVM.getSavedGlobalSettings() != null)
                mTakeFeedbackVM.getSavedGlobalSettings().INACTIVITYTIMER
            else "2"
        var inactivityHours = 0

        if (!TextUtils.isEmpty(interactionOverHours)) inactivityHours =
            Integer.parseInt(interactionOverHours)

        return interactionTime >= TimeUnit.HOURS.toMillis(inactivityHours.toLong())
    }

    override fun getLayoutId(): Int = R.layout.fragment_feedback


    /**
     * This reads the binding, so it must not be called before onViewsInitialized.
     */
    override fun getProgressWheel(): ProgressWheel = mBinding!!.timerInclude.timerProgress


    override fun onTimeUpdated(isFinished: Boolean, percentageProgress: Int, displayTime: Int) {
        Log.v(TAG, "onTimeUpdated finished-> $isFinished")
        // Running out of time counts as a neutral answer, unless the user has already chosen.
        if (isFinished && !isUserGaveFeedback) {
            Log.v(TAG, "onTimeUpdated $isFinished")
            onUserFeedbackReceived(0)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Log.v(TAG, "setMenuVisibility")
    }

    /**
     * The host calls this to pause or resume the countdown. It does nothing when the timer is off
     * or feedback has already been sent. On resume, a timer that already finished submits 0
     * immediately; otherwise a new countdown starts with the setting's full length.
     */
    fun timerStatus(play: Boolean) {
        if (isTimerEnable && !isUserGaveFeedback) {
            if (play) {
                if (isTimerFinished()) {
                    //if by any miss timer is finished
                    onUserFeedbackReceived(0)
                } else {
                    startTimer(baseViewModel.getSavedGlobalSettings().LIKEDISLIKETIMER)
                }
            } else {
                //pause timer
                stopTimer()
            }
        }
    }

}
