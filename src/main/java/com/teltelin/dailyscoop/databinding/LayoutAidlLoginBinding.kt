/*
 * Binds the views of the aidl login layout: the llAidlContinueAsEmail row with its aidlEmail text,
 * the llAidlNotAs row with its notAidlUser text, and the skipForNow text, each found by id at
 * construction.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class LayoutAidlLoginBinding(root: View) : ViewDataBinding(root) {
    val llAidlContinueAsEmail: LinearLayout = root.findViewById(R.id.llAidlContinueAsEmail)!!
    val aidlEmail: TextView = root.findViewById(R.id.aidlEmail)!!
    val llAidlNotAs: LinearLayout = root.findViewById(R.id.llAidlNotAs)!!
    val notAidlUser: TextView = root.findViewById(R.id.notAidlUser)!!
    val skipForNow: TextView = root.findViewById(R.id.skipForNow)!!
}
