/*
 * Binds the today-earnings panel and writes the meter's earnedToday into it whenever dailymeter is
 * set.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.DailyGoalMeter

class NavSbTodayBinding(root: View) : ViewDataBinding(root) {
    val txtSBToday: TextView = root.findViewById(R.id.txtSBToday)!!
    val earnedTodayTv: TextView = root.findViewById(R.id.earned_today_tv)!!

    var dailymeter: DailyGoalMeter? = null
        set(value) {
            field = value
            // The amount is shown as its plain toString, without formatting; a null meter blanks
            // it.
            earnedTodayTv.text = value?.earnedToday?.toString() ?: ""
        }
}
