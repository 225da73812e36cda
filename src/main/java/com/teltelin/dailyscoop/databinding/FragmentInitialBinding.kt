/*
 * Binds the single play button of the initial layout, found by id at construction.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentInitialBinding(root: View) : ViewDataBinding(root) {
    val playButton: Button = root.findViewById(R.id.play_button)!!
}
