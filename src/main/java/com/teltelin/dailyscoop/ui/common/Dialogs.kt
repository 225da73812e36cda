package com.teltelin.dailyscoop.ui.common

import android.app.Activity
import android.app.AlertDialog

object Dialogs {

    interface OnUserCallback {
        fun ok()
        fun cancel()
    }

    /**
     * Asks the user to confirm the message; OK and Cancel report through the callback. Nothing is
     * shown when the activity is gone or finishing.
     */
    fun ask(activity: Activity?, message: String, callback: OnUserCallback) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                callback.ok()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                callback.cancel()
            }
            .show()
    }
}
