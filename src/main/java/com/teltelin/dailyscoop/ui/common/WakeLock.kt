package com.teltelin.dailyscoop.ui.common

import android.content.Context
import android.os.PowerManager

/**
 * One wake lock of the given PowerManager flags, held while stayAwake(true) is in force.
 */
class WakeLock(context: Context, flags: Int) {

    private val wakeLock: PowerManager.WakeLock =
        (context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(flags, "dailyscoop:screen")

    init {
        wakeLock.setReferenceCounted(false)
    }

    fun stayAwake(awake: Boolean) {
        if (awake) {
            if (!wakeLock.isHeld) wakeLock.acquire()
        } else if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }
}
