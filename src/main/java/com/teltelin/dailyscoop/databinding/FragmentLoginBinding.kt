/*
 * Binds the login form's email and password fields, its sign-up button and its two text links, and
 * fills the terms link text once while the binding is built.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R

class FragmentLoginBinding(root: View) : ViewDataBinding(root) {
    val emailEdt: EditText = root.findViewById(R.id.email_edt)!!
    val passwordEdt: EditText = root.findViewById(R.id.password_edt)!!
    val loginSignUpTxtVw: Button = root.findViewById(R.id.login_sign_up_txt_vw)!!
    val loginSignForgotpassTv: TextView = root.findViewById(R.id.login_sign_forgotpass_tv)!!
    val loginTermsTv: TextView = root.findViewById(R.id.login_terms_tv)!!

    init {
        // The sign-up link's text is built around lbl_signup, the word LoginFragment links.
        val context = root.context
        // lbl_signup is resolved first and passed as the format argument of login_no_account, so
        // the word appears inside the sentence in the current locale.
        loginTermsTv.text = context.getString(R.string.login_no_account, context.getString(R.string.lbl_signup))
    }
}
