/*
 * Binds the amount and name text views of the included coin layout that FragmentEarnedSbBinding
 * wraps as sbInclude.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class LayoutSbCoinBinding(root: View) : ViewDataBinding(root) {
    val sbAmountTv: TextView = root.findViewById(R.id.sb_amount_tv)!!
    val sbNameTv: TextView = root.findViewById(R.id.sb_name_tv)!!
}
