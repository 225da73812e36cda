/*
 * Builds nested bindings for the toolbar and content includes under root, so each child binding
 * runs its own lookups at construction.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class AppBarHomeBinding(root: View) : ViewDataBinding(root) {
    val homeToolbar = ToolbarHomeBinding(root.findViewById<View>(R.id.home_toolbar)!!)
    val contentHomeInclude = ContentHomeBinding(root.findViewById<View>(R.id.content_home_include)!!)
}
