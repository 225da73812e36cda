/*
 * Holds the toolbar and the switch_cellular_data switch found under root; both are looked up once
 * when built, and a missing id throws.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivitySettingsBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val switchCellularData: SwitchCompat = root.findViewById(R.id.switch_cellular_data)!!
}
