/*
 * Checks an email field and a password field before log-in or sign-up may go on, returning true
 * only when every check passes. Each method trims both fields, tests them in a fixed order and
 * stops at the first failure. On failure it shows a warning dialog through the context, which must
 * be a BaseActivity or the cast throws, and the dialog's callback moves focus back to the failing
 * field. Sign-up adds format checks from Validations on top of the emptiness checks that log-in
 * uses.
 */
package com.teltelin.dailyscoop.ui.login

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.ui.common.UiUtils
import com.teltelin.dailyscoop.utils.Validations

class LogInValidator {

    fun validateLogIn(context: Context, editEmail: EditText, editPass: EditText): Boolean {
        // Trimming makes input of only spaces count as empty: "  " becomes "" and fails the check
        // below.
        val email = editEmail.text.toString().trim()
        val password = editPass.text.toString().trim()
        var isValid = false

        if (TextUtils.isEmpty(email)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.login_empty_email_swagname)) {
                editEmail.requestFocus()
            }

        } else if (TextUtils.isEmpty(password)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.login_empty_password)) {
                editPass.requestFocus()
            }

        } else {
            isValid = true
        }

        return isValid
    }

    /*Sign up flow*/
    fun validateSignUp(context: Context, editEmail: EditText, editPass: EditText): Boolean {
        // The keyboard is hidden before any dialog can appear; validateLogIn does not do this.
        UiUtils.hideKeyboard(editEmail)

        val email = editEmail.text.toString().trim()
        val password = editPass.text.toString().trim()

        var isValid = false
        if (TextUtils.isEmpty(email)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.signup_empty_email)) {
                editEmail.requestFocus()
            }


        } else if (!Validations.isEmailValid(email)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.signup_invalid_email)) {
                editEmail.requestFocus()
            }

        } else if (TextUtils.isEmpty(password)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.signup_empty_password)) {
                editPass.requestFocus()
            }

        } else if (!Validations.isPasswordValid(password)) {
            (context as BaseActivity).showWarnDialog(context.getString(R.string.signup_invalid_password)) {
                editPass.requestFocus()
            }

        } else {
            isValid = true
        }

        return isValid
    }
}
