package com.teltelin.dailyscoop.model.remote

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.base.FragmentListener
import com.teltelin.dailyscoop.model.response.GeneralResponse

/**
 * Turns a refused answer (status other than 200) into the server's message in a warning dialog.
 */
object Errors {

    /**
     * @return true when the answer was refused and its message shown; false for status 200.
     * email and password are the credentials the refused request carried (sign-up and log-in);
     * a refusal without a message names the email.
     */
    @JvmStatic
    fun hasError(
        activity: Activity,
        response: GeneralResponse,
        listener: FragmentListener?,
        email: String = "",
        password: String = ""
    ): Boolean {
        if (response.status == 200) return false
        val message = when {
            !response.message.isNullOrBlank() -> response.message
            email.isNotBlank() && password.isNotEmpty() ->
                activity.getString(R.string.error_request_refused_for, email.trim())
            else -> activity.getString(R.string.error_request_refused)
        }
        // The dialog goes through the hosting BaseActivity: the fragment's listener, else the
        // activity itself.
        val host = listener as? BaseActivity ?: activity as? BaseActivity
        if (host != null) {
            host.showWarnDialog(message)
        } else {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        return true
    }
}
