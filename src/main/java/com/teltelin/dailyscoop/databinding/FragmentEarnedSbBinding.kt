/*
 * Binds the earned screen's retry button and exit text, and wraps two included layouts in their
 * own bindings: the coin panel as sbInclude and the small timer as timerInclude.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentEarnedSbBinding(root: View) : ViewDataBinding(root) {
    val sbInclude = LayoutSbCoinBinding(root.findViewById<View>(R.id.sb_include)!!)
    val earnedRetry: Button = root.findViewById(R.id.earned_retry)!!
    val exitTv: TextView = root.findViewById(R.id.exit_tv)!!
    val timerInclude = LayoutTimerSmallBinding(root.findViewById<View>(R.id.timer_include)!!)
}
