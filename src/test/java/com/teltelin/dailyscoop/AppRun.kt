package com.teltelin.dailyscoop

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.repo.GlobalRepository
import com.teltelin.dailyscoop.model.repo.UserRepository
import com.teltelin.dailyscoop.model.request.Authentication
import com.teltelin.dailyscoop.model.request.Registration
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.swagbucksmobile.IUserInterface
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.CompanionApp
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

    /**
     * The activity of [intent], created and resumed. The companion app's user service binds while
     * the companion is installed; without it the bind fails, as on a device.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        if (CompanionApp.installed()) shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.teltelin.swagbucksmobile", CompanionApp::class.java.name), CompanionApp())
        else shadowOf(app).declareActionUnbindable(IUserInterface::class.java.name)
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * A new member signed up and logged in through the app's own repositories, after the global
     * settings that the login's country rule reads; the session is saved as the login form saves it.
     */
    fun member(email: String = "m${System.nanoTime()}@example.com", password: String = "secret1"): String {
        servers()
        val koin = KoinContextHandler.get()
        fetch { koin.get<GlobalRepository>().getGlobalSettings(it) }
        fetch<User> { koin.get<UserRepository>().executeSignUp(Registration(email, password, "device"), it) }
        fetch<User> { koin.get<UserRepository>().executeLogIn(Authentication(email, password), it) }
        return email
    }

    /** Runs one repository call and waits for its answer. */
    fun <T> fetch(call: (MutableLiveData<ApiResponse<T>>) -> Unit): ApiResponse<T>? {
        val answer = MutableLiveData<ApiResponse<T>>()
        call(answer)
        until { answer.value?.status.let { it != null && it != ApiResponse.Status.LOADING } }
        return answer.value
    }

    /** The message of the dialog shown last, or null. */
    fun dialog(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
}
