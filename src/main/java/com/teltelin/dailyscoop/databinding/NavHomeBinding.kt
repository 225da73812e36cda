/*
 * Composes the drawer's home layout from four included sections, each wrapped in its own binding,
 * so callers reach them as swagbucks, goalFirst, goalSecond and listItems.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class NavHomeBinding(root: View) : ViewDataBinding(root) {
    val swagbucks = NavSbTodayBinding(root.findViewById<View>(R.id.swagbucks)!!)
    val goalFirst = NavGoalFirstBinding(root.findViewById<View>(R.id.goal_first)!!)
    val goalSecond = NavGoalSecondBinding(root.findViewById<View>(R.id.goal_second)!!)
    val listItems = NavAppsListBinding(root.findViewById<View>(R.id.list_items)!!)
}
