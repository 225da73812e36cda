/*
 * Looks up the message text and button under root once at construction; if either id is absent,
 * the !! throws.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class ActivityUpdateBinding(root: View) : ViewDataBinding(root) {
    val txtUpdateMessage: TextView = root.findViewById(R.id.txt_update_message)!!
    val btnUpdate: Button = root.findViewById(R.id.btn_update)!!
}
