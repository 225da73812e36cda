package com.teltelin.dailyscoop.ui.account.inappweb

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Hands links that leave the in-app web view to the apps that handle them. It holds the
 * application, not an activity, so every start carries FLAG_ACTIVITY_NEW_TASK.
 */
class InAppWebViewNavigationController(private val application: Application) {

    /**
     * False when no installed app handles the link.
     */
    fun openExternal(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            application.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
