package com.teltelin.dailyscoop

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers

/**
 * Runs the app as Android does under Robolectric: the launcher intent, the Application class from
 * the manifest, and the stand-in servers on this machine.
 */
object AppRun {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun servers() = StandInServers.start()

    /** Idles the paused main looper until [done] holds; the fetches answer on other threads. */
    fun until(ms: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The launcher activity, started by the intent the launcher sends. */
    fun launch(): Activity {
        servers()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    /** The next activity the app starts, created and resumed, or null when none starts in [ms]. */
    fun next(ms: Long = 10000): Activity? {
        var intent: Intent? = null
        until(ms) { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent?.let { start(it) }
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
