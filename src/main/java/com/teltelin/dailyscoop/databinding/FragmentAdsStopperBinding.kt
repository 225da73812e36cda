/*
 * Looks up the two text views of the ads-stopper layout by id; a missing id makes the constructor
 * throw.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentAdsStopperBinding(root: View) : ViewDataBinding(root) {
    val keepShowingTv: TextView = root.findViewById(R.id.keep_showing_tv)!!
    val exitTv: TextView = root.findViewById(R.id.exit_tv)!!
}
