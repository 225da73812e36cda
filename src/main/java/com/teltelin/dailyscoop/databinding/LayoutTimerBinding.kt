/*
 * Exposes the timer layout's ProgressWheel, which the feedback and feedback-thanks bindings reach
 * through their timerInclude field.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.ui.common.ProgressWheel

class LayoutTimerBinding(root: View) : ViewDataBinding(root) {
    val timerProgress: ProgressWheel = root.findViewById(R.id.timer_progress)!!
}
