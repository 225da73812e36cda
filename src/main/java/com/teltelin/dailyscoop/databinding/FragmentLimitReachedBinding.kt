/*
 * Binds the limit-reached screen's like and dislike buttons, exit text and message view. It reuses
 * the feedback screen's button ids, so this layout must declare them too.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentLimitReachedBinding(root: View) : ViewDataBinding(root) {
    val feedbackLikeButton: Button = root.findViewById(R.id.feedback_like_button)!!
    val feedbackDislikeButton: Button = root.findViewById(R.id.feedback_dislike_button)!!
    val exitTv: TextView = root.findViewById(R.id.exit_tv)!!
    val limitMessageTv: TextView = root.findViewById(R.id.limit_message_tv)!!
}
