/*
 * Binds the sign-up form's fields, button and two text links. Both link texts are filled from
 * string resources in the constructor, so they are set before any caller sees the binding.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentSignUpBinding(root: View) : ViewDataBinding(root) {
    val emailEdt: EditText = root.findViewById(R.id.email_edt)!!
    val passwordEdt: EditText = root.findViewById(R.id.password_edt)!!
    val signupTxtVw: Button = root.findViewById(R.id.signup_txt_vw)!!
    val signupLoginTv: TextView = root.findViewById(R.id.signup_login_tv)!!
    val signupTermsTv: TextView = root.findViewById(R.id.signup_terms_tv)!!

    init {
        // Both texts are built around the words SignupFragment links: lbl_login, lbl_terms, and
        // lbl_privacy and lbl_policy within lbl_privacy_policy.
        val context = root.context
        signupLoginTv.text = context.getString(R.string.signup_have_account, context.getString(R.string.lbl_login))
        // signup_agree_terms takes two format arguments in this order: the terms label first, then
        // the privacy policy label.
        signupTermsTv.text = context.getString(R.string.signup_agree_terms,
                context.getString(R.string.lbl_terms), context.getString(R.string.lbl_privacy_policy))
    }
}
