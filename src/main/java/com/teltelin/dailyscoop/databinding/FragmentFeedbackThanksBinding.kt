/*
 * Binds the thank-you screen's go-now button and exit text, and reaches the included timer's
 * progress wheel through a nested LayoutTimerBinding.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentFeedbackThanksBinding(root: View) : ViewDataBinding(root) {
    val feedbackThanksGoNow: Button = root.findViewById(R.id.feedback_thanks_go_now)!!
    val exitTv: TextView = root.findViewById(R.id.exit_tv)!!
    val timerInclude = LayoutTimerBinding(root.findViewById<View>(R.id.timer_include)!!)
}
