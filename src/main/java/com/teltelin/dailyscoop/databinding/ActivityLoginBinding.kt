/*
 * Holds the parent and aidl linear layouts and the container frame of the root, plus a nested
 * binding built from the included view; each lookup runs once at construction and a missing id
 * throws.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivityLoginBinding(root: View) : ViewDataBinding(root) {
    val loginParentLyt: LinearLayout = root.findViewById(R.id.login_parent_lyt)!!
    val container: FrameLayout = root.findViewById(R.id.container)!!
    val aidlView: LinearLayout = root.findViewById(R.id.aidl_view)!!
    val aidlIncludeView = LayoutAidlLoginBinding(root.findViewById<View>(R.id.aidl_include_view)!!)
}
