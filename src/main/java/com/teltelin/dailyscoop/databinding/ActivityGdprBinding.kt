/*
 * Looks up the title text view and web view once from the given root; each !! throws at
 * construction if that id is missing.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivityGdprBinding(root: View) : ViewDataBinding(root) {
    val txtvwTitle: TextView = root.findViewById(R.id.txtvw_title)!!
    val webView: WebView = root.findViewById(R.id.web_view)!!
}
