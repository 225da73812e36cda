/*
 * Looks up the toolbar, progress bar and web view under root once, when the binding is built; a
 * layout lacking any of these ids fails construction with an exception.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivityInAppWebViewBinding(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)!!
    val webView: WebView = root.findViewById(R.id.web_view)!!
}
