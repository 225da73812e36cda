/*
 * Exposes the small timer layout's ProgressWheel, found by id; FragmentEarnedSbBinding wraps this
 * layout as its timerInclude.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.ui.common.ProgressWheel

class LayoutTimerSmallBinding(root: View) : ViewDataBinding(root) {
    val timerProgressSmall: ProgressWheel = root.findViewById(R.id.timer_progress_small)!!
}
