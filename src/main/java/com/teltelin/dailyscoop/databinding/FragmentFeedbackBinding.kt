/*
 * Binds the feedback screen's parent layout and its like, dislike and continue buttons. The
 * included timer layout is wrapped in a LayoutTimerBinding, so its progress wheel is reached
 * through timerInclude.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentFeedbackBinding(root: View) : ViewDataBinding(root) {
    val feedbackParentLyt: LinearLayout = root.findViewById(R.id.feedback_parent_lyt)!!
    val feedbackLikeButton: Button = root.findViewById(R.id.feedback_like_button)!!
    val feedbackDislikeButton: Button = root.findViewById(R.id.feedback_dislike_button)!!
    val continueBtn: Button = root.findViewById(R.id.continue_btn)!!
    val timerInclude = LayoutTimerBinding(root.findViewById<View>(R.id.timer_include)!!)
}
