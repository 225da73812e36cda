package com.teltelin.dailyscoop.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import java.util.Calendar
import java.util.TimeZone

object AppUtils {

    /**
     * True while an ad flow or a screen that follows an ad is on screen.
     */
    @JvmField
    var adstarted = false

    @JvmStatic
    fun setAdstarted(started: Boolean) {
        adstarted = started
    }

    /**
     * The hour on this device's clock at which the next midnight Pacific time falls, when the
     * daily ad limit resets.
     */
    val midnightHourPST: Int
        get() {
            val pacific = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"))
            pacific.add(Calendar.DAY_OF_MONTH, 1)
            pacific.set(Calendar.HOUR_OF_DAY, 0)
            pacific.set(Calendar.MINUTE, 0)
            pacific.set(Calendar.SECOND, 0)
            pacific.set(Calendar.MILLISECOND, 0)
            val local = Calendar.getInstance()
            local.timeInMillis = pacific.timeInMillis
            return local.get(Calendar.HOUR_OF_DAY)
        }

    fun isPackageInstalled(packageName: String?, context: Context): Boolean {
        if (packageName.isNullOrEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the url in whatever app handles it; nothing happens when no app can.
     */
    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
