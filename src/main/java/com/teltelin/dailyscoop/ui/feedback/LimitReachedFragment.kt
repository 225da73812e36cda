/*
 * Shows the daily-limit screen: it hides the host's loader, fills the message with the hour from
 * AppUtils.midnightHourPST and reads an ad fill list from its arguments. AppUtils.adstarted is
 * true only while the fragment is resumed. Every button leads back to InitialFragment. The host
 * must be a Home and implement RetryAdsListener, or onActivityCreated and onAttach throw.
 */
package com.teltelin.dailyscoop.ui.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.databinding.FragmentLimitReachedBinding
import com.teltelin.dailyscoop.model.response.AdFillData
import com.teltelin.dailyscoop.ui.common.RetryAdsListener
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.utils.AppUtils
import java.io.Serializable
import java.util.Locale

/**
 * This class handles limit_reached view.
 */
class LimitReachedFragment : BaseFragment(), View.OnClickListener {
    private var isUserGaveFeedback: Boolean = false
    private var mRetryListener: RetryAdsListener? = null
    private var adFillData: MutableList<AdFillData> = mutableListOf()

    private var mBinding: FragmentLimitReachedBinding? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.v(TAG, "onActivityCreated")
        // A host activity that is not a Home fails this cast.
        if(activity != null)
            (activity as Home).showLoader(false)
        // With no arguments the list stays empty.
        adFillData.clear()
        if(arguments != null)
            // The Serializable given to create() must be a MutableList of AdFillData; the element
            // type is not checked at runtime.
            adFillData = arguments!!.getSerializable("TYPE") as MutableList<AdFillData>
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the flag tracks exactly whether this screen is in the
        // foreground.
        AppUtils.adstarted = false
    }

    override fun onResume() {
        super.onResume()
        AppUtils.adstarted = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        mBinding = binding as FragmentLimitReachedBinding
        mBinding!!.feedbackLikeButton.setOnClickListener(this)
        mBinding!!.feedbackDislikeButton.setOnClickListener(this)
        mBinding!!.exitTv.setOnClickListener(this)
        // Locale.ENGLISH keeps the hour's digits the same whatever the device language.
        mBinding!!.limitMessageTv.text = String.format(Locale.ENGLISH, getString(R.string.msg_limit_reached), AppUtils.midnightHourPST)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RetryAdsListener) {
            throw RuntimeException("$context must implement RetryAdsListener")
        }
        mRetryListener = context
    }

    override fun onClick(view: View) {
      // All clicks, whether like, dislike or exit, do the same thing; the view id is not examined.
      fragmentManager?.beginTransaction()!!.replace(R.id.container, InitialFragment.create()).commitAllowingStateLoss()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        Log.v(TAG ,"setMenuVisibility")
    }



    override fun getLayoutId(): Int = R.layout.fragment_limit_reached

    companion object {
         val TAG: String = LimitReachedFragment::class.java.name
         private const val IS_TIMER_ENABLE = "isTimerEnable"

        /**
         * Both defaults store a null TYPE and a false timer flag in the bundle.
         */
        fun create(serializable: Serializable? = null, timerEnable: Boolean = false): LimitReachedFragment {
            val fragment = LimitReachedFragment()
            val bundle = Bundle()
            bundle.putSerializable("TYPE", serializable)
            bundle.putBoolean(IS_TIMER_ENABLE, timerEnable)
            fragment.arguments = bundle
            return fragment
        }
    }
}
