package com.teltelin.dailyscoop.ui.home

import android.content.Context
import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.databinding.FragmentInitialBinding
import com.teltelin.dailyscoop.ui.common.RetryAdsListener

/**
 * The start screen: its play control asks the host to start watching, which runs the network
 * checks and the traffic check before the ads.
 */
class InitialFragment : BaseFragment(), View.OnClickListener {

    companion object {
        val TAG: String = InitialFragment::class.java.name

        fun create(): InitialFragment = InitialFragment()
    }

    private var mRetryListener: RetryAdsListener? = null

    override fun getLayoutId(): Int = R.layout.fragment_initial

    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        (binding as FragmentInitialBinding).playButton.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RetryAdsListener) {
            throw RuntimeException("$context must implement RetryAdsListener")
        }
        mRetryListener = context
    }

    override fun onClick(view: View) {
        if (view.id == R.id.play_button) {
            mRetryListener?.onRetryAd(true)
        }
    }
}
