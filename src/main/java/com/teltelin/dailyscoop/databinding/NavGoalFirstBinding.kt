/*
 * Binds the first daily-goal card and renders a DailyGoalMeter into its amount text whenever
 * dailymeter is assigned.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.DailyGoalMeter

class NavGoalFirstBinding(root: View) : ViewDataBinding(root) {
    val txtSbTodayGoal2: TextView = root.findViewById(R.id.txtSbTodayGoal2)!!
    val goalAmountTv: TextView = root.findViewById(R.id.goal_amount_tv)!!

    var dailymeter: DailyGoalMeter? = null
        set(value) {
            field = value
            // home_goal_of receives earnedToday, then goal, as format arguments; a null meter
            // clears the text instead of formatting it.
            goalAmountTv.text = if (value == null) "" else
                root.context.getString(R.string.home_goal_of, value.earnedToday, value.goal)
        }
}
