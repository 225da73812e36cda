/*
 * Shows a screen whose buttons retry loading ads, open a store developer page, or go back to the
 * initial screen. It can also send a video segment request when it is opened with ad fill data.
 * create() stores that data under "TYPE". onViewCreated registers the observer, reads the list
 * and, if the list is non-empty, calls onUserFeedbackReceived(0), which builds the request and
 * hands it to the view model. Results come back through the observer to
 * handleVideoSegmentResponse. onAttach requires the host to implement RetryAdsListener, and
 * several casts assume the host is Home or BaseActivity.
 */
package com.teltelin.dailyscoop.ui.noads

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.databinding.FragmentNoAdsBinding
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.response.AdFillData
import com.teltelin.dailyscoop.model.response.VideoSegmentResponse
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.utils.AppUtils
import com.teltelin.dailyscoop.viewmodel.TakeFeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable

class NoAdsFragment : BaseFragment(), View.OnClickListener {

// ------------------------------ FIELDS ------------------------------

    private val mTakeFeedbackVM: TakeFeedbackViewModel by viewModel()
    private var mBinding: FragmentNoAdsBinding? = null
    private var mRetryListener: RetryAdsListener? = null
    /**
     * Starts as an empty list but is replaced by whatever the arguments hold, which may be null,
     * so it is read with null checks or !! below.
     */
    private var adFillData: MutableList<AdFillData>? = mutableListOf()
    /**
     * Lazy so that one Observer instance is created on first use and reused for the view model's
     * LiveData.
     */
    private val videoSegmentObserver by lazy {
        Observer<ApiResponse<VideoSegmentResponse>> { response ->
            handleVideoSegmentResponse(response)
        }
    }
// ------------------------ OVERRIDDEN METHODS ------------------------

    override fun getLayoutId(): Int {
        return R.layout.fragment_no_ads
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before any request is sent, so the response reaches
        // handleVideoSegmentResponse.
        mTakeFeedbackVM.videoSegmentResponse.observe(this, videoSegmentObserver)
        adFillData!!.clear()
        arguments?.let {
            if (it.containsKey("TYPE")) {
                // The unchecked cast throws ClassCastException if the stored value is not a list.
                // create(null) stores null under the key, which leaves adFillData null and sends
                // no request.
                adFillData = it.getSerializable("TYPE") as MutableList<AdFillData>?
                if (adFillData != null && adFillData!!.isNotEmpty())
                    onUserFeedbackReceived(0)
            }
        }
    }

    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        Log.v(TAG, "No ads fragment view initialized in starting")
        // The cast only holds while getLayoutId returns the fragment_no_ads layout.
        mBinding = binding as FragmentNoAdsBinding
        (activity as Home).showLoader(false)
        mBinding!!.noAdsMoreButton.setOnClickListener(this)
        mBinding!!.noAdsRetryButton.setOnClickListener(this)
        mBinding!!.exitTv.setOnClickListener(this)
        // The assignment sets only the underline flag and replaces any other paint flags on the
        // text.
        mBinding!!.exitTv.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        Log.v(TAG, "No ads fragment view initialized in last")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host activity that does not implement RetryAdsListener makes attaching fail with a
        // RuntimeException.
        if (context is RetryAdsListener) {
            mRetryListener = context
        } else {
            throw RuntimeException(
                context.toString()
                        + " must implement RetryAdsListener"
            )
        }
    }

// --------------------- Interface OnClickListener ---------------------

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exit_tv -> {
                // Replaces the container's contents with a new InitialFragment.
                // commitAllowingStateLoss lets this run even after the state has been saved.
                fragmentManager!!.beginTransaction().replace(R.id.container, InitialFragment.create())
                    .commitAllowingStateLoss()
            }
            R.id.no_ads_more_button -> AppUtils.openUrl(
                activity!!, "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en"
            )
            R.id.no_ads_retry_button -> {
                // The retry is delegated to the host captured in onAttach, always passing false.
                mRetryListener?.onRetryAd(false)
            }
        }
    }

    private fun onUserFeedbackReceived(feedback: Int) {
        val userMemberId = mTakeFeedbackVM.getUserMemberId()
        // The segment request combines the feedback value, the member id and the current ad fill
        // list, which the caller has already checked is non-null and non-empty.
        val segmentRequest = RequestParams.getSegmentRequest(
            feedback, userMemberId, adFillData!!
        )
        mTakeFeedbackVM.executeVideoSegmentRequest(segmentRequest)
    }

    /**
     * Handles the response of the video segment API.
     *
     * @param videoSegmentResponseResource API response for the requested event
     */
    internal fun handleVideoSegmentResponse(videoSegmentResponseResource: ApiResponse<VideoSegmentResponse>) {
        // Statuses other than SUCCESS and ERROR fall through to the empty else branch and do
        // nothing.
        when (videoSegmentResponseResource.status) {
            // Any body status other than 200 is treated as a logged-out user, and the dialog's
            // callback shows progress and then starts logout. The data!! throws if a success
            // carries no body.
            ApiResponse.Status.SUCCESS -> {
                (context as Home).showLoader(false)
                //If user is logged out
                if (videoSegmentResponseResource.data!!.status != 200) {
                    (context as BaseActivity).showWarnDialog(getString(R.string.error_logged_out)) {
                        (context as BaseActivity).showProgress(getString(R.string.progress_signing_out))
                        (activity as BaseActivity).initiateLogout()
                    }
                }
            }
            ApiResponse.Status.ERROR -> {
                (context as BaseActivity).showSimpleDialog()
            }
            else -> {
            }
        }
    }

// -------------------------- STATIC METHODS --------------------------

    companion object {

        val TAG: String = NoAdsFragment::class.java.name

        /**
         * Even with the default null, the key is still put in the bundle, so onViewCreated finds
         * "TYPE" and reads null.
         */
        fun create(adFillData: Serializable? = null): NoAdsFragment {
            val fragment = NoAdsFragment()
            val bundle = Bundle()
            bundle.putSerializable("TYPE", adFillData)
            fragment.arguments = bundle
            return fragment
        }
    }
}
