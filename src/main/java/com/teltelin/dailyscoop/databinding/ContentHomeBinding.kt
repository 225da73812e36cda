/*
 * Looks up the container frame and progress bar under root once, when constructed; a missing id
 * makes the !! throw.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ContentHomeBinding(root: View) : ViewDataBinding(root) {
    val container: FrameLayout = root.findViewById(R.id.container)!!
    val progressView: ProgressBar = root.findViewById(R.id.progress_view)!!
}
