/*
 * Binds the drawer's apps section: a scroll container holding two lists, each with its own header.
 * setList only toggles the second header's visibility and does not touch either RecyclerView or
 * its contents.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.SwagbucksApps

class NavAppsListBinding(root: View) : ViewDataBinding(root) {
    val nestedScroll: NestedScrollView = root.findViewById(R.id.nested_scroll)!!
    val swagbucksAppTv: TextView = root.findViewById(R.id.swagbucks_app_tv)!!
    val tvHeader: TextView = root.findViewById(R.id.tv_header)!!
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)!!
    val tvMoreHeader: TextView = root.findViewById(R.id.tv_more_header)!!
    val moreRecyclerView: RecyclerView = root.findViewById(R.id.more_recycler_view)!!

    /**
     * The "more apps" list: its header shows only when it has apps.
     */
    fun setList(list: List<SwagbucksApps>?) {
        // isNullOrEmpty covers both null and an empty list: null or listOf() give GONE, and a
        // one-item list gives VISIBLE.
        tvMoreHeader.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
