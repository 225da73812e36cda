/*
 * Binds the home toolbar and its left and right menu buttons, each found by id when the binding is
 * constructed.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ToolbarHomeBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val btnMenu: Button = root.findViewById(R.id.btnMenu)!!
    val btnRightMenu: Button = root.findViewById(R.id.btnRightMenu)!!
}
