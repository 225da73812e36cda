/*
 * Holds the drawer layout and content frame of the root and builds nested bindings for the two
 * included views, so one construction walks the whole included tree; any missing id throws.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import com.teltelin.dailyscoop.R

class ActivityHomeBinding(root: View) : ViewDataBinding(root) {
    val drawerLayout: DrawerLayout = root.findViewById(R.id.drawer_layout)!!
    val content: FrameLayout = root.findViewById(R.id.content)!!
    val homeAppBarInclude = AppBarHomeBinding(root.findViewById<View>(R.id.home_app_bar_include)!!)
    val navigationItem = NavHomeBinding(root.findViewById<View>(R.id.navigation_item)!!)
}
