/*
 * Binds the second goal card and, on each dailymeter assignment, shows the meter's progress both
 * on the bar and as formatted text.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.DailyGoalMeter

class NavGoalSecondBinding(root: View) : ViewDataBinding(root) {
    val goalProgress: ProgressBar = root.findViewById(R.id.goal_progress)!!
    val goalProgressTv: TextView = root.findViewById(R.id.goal_progress_tv)!!

    var dailymeter: DailyGoalMeter? = null
        set(value) {
            field = value
            // The percentage is clamped to 0..100, so 130 shows as 100 and -5 shows as 0; a null
            // meter gives 0. The bar and the text both use this clamped value.
            val progress = value?.progress?.coerceIn(0, 100) ?: 0
            goalProgress.progress = progress
            goalProgressTv.text = if (value == null) "" else
                root.context.getString(R.string.home_goal_progress, progress)
        }
}
