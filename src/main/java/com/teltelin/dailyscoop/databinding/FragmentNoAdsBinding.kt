/*
 * Holds the no-ads layout's two buttons and exit text, each looked up once from the root view when
 * the binding is built.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentNoAdsBinding(root: View) : ViewDataBinding(root) {
    /**
     * A layout missing any of these ids makes construction throw at its !!, not later when the
     * field is used.
     */
    val noAdsMoreButton: Button = root.findViewById(R.id.no_ads_more_button)!!
    val noAdsRetryButton: Button = root.findViewById(R.id.no_ads_retry_button)!!
    val exitTv: TextView = root.findViewById(R.id.exit_tv)!!
}
