/*
 * Looks up the toolbar and container frame from root at construction; the !! makes a missing id
 * throw instead of leaving a null field.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivityMyAccountBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val container: FrameLayout = root.findViewById(R.id.container)!!
}
