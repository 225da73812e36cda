/*
 * Top-level helpers for both auth test classes, plus LaunchTest, which checks where a launch
 * leads. The helpers find views with !! so missing ids fail at once, fill the email and password
 * fields, and click a ClickableSpan chosen by its exact text. They also wait for an alert with a
 * given message and confirm it, and take the next started intent. reset restarts StandInServers
 * because down() stops them.
 */
package com.teltelin.dailyscoop.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.teltelin.dailyscoop.AppRun
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.local.preference.ApiPreference
import com.teltelin.dailyscoop.ui.gdpr.GDPRActivity
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.ui.login.LoginFragment
import com.teltelin.dailyscoop.ui.login.SignupFragment
import com.teltelin.dailyscoop.ui.update.UpdateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.ApiServer
import standin.StandInServers

fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
val pref get() = KoinContextHandler.get().get<ApiPreference>()
fun form(a: Activity?) = (a as LoginActivity).supportFragmentManager.findFragmentById(R.id.container)
fun Activity.type(email: String, pass: String) {
    v<EditText>(R.id.email_edt).setText(email); v<EditText>(R.id.password_edt).setText(pass)
}
fun Activity.tap(id: Int) = v<View>(id).performClick()
/**
 * Waits until the newest alert is showing with exactly msg; on failure it reports the expected and
 * the actual text.
 */
fun says(msg: String) = AppRun.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && AppRun.dialog() == msg }
    .let { assertTrue("$msg / ${AppRun.dialog()}", it) }
fun ok() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { AppRun.until { true } }
fun Activity.link(id: Int, word: String) = v<TextView>(id).let { v ->
    val t = v.text as Spanned
    // first() throws if no span covers exactly that word.
    t.getSpans(0, t.length, ClickableSpan::class.java).first { t.substring(t.getSpanStart(it), t.getSpanEnd(it)) == word }.onClick(v)
}
/**
 * Returns null if no start is queued before AppRun.until gives up.
 */
fun started(): Intent? { var i: Intent? = null; AppRun.until { i = shadowOf(AppRun.app).nextStartedActivity; i != null }; return i }
/**
 * Keeps the member's email while clearing the stored login.
 */
fun logout(email: String) = AppRun.member(email).also { pref.clearOnLogout() }

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After fun reset() { ApiServer.resetGlobal(); StandInServers.start() }

    @Test fun advertiser() {
        // With an expired token the app opens sign-up; after a logout it opens log-in with the
        // last email filled in.
        pref.prefSaveToken("expired")
        AppRun.launch()
        assertTrue(form(AppRun.next()) is SignupFragment)
        val e = logout("a${System.nanoTime()}@example.com")
        AppRun.launch()
        val login = AppRun.next()!!
        assertTrue(form(login) is LoginFragment)
        assertEquals(e, login.v<EditText>(R.id.email_edt).text.toString())
    }

    @Test fun member() {
        AppRun.member()
        AppRun.launch()
        assertTrue(AppRun.next() is Home)
        // A member with a .de address is sent to GDPRActivity instead of Home.
        AppRun.member("g${System.nanoTime()}@example.de")
        AppRun.launch()
        assertTrue(AppRun.next() is GDPRActivity)
    }

    @Test fun update() {
        // With XXAPPUPDATE at 1, the splash finishes into UpdateActivity, and its button opens
        // this package's market page.
        ApiServer.setGlobal("XXAPPUPDATE", "1")
        val splash = AppRun.launch()
        val up = AppRun.next() as UpdateActivity
        assertTrue(splash.isFinishing)
        assertEquals(up.getString(R.string.msg_update_required, up.getString(R.string.app_name)),
            up.v<TextView>(R.id.txt_update_message).text.toString())
        up.tap(R.id.btn_update)
        assertEquals("market://details?id=" + up.packageName, started()!!.dataString)
    }

    @Test fun down() {
        StandInServers.stop()
        // Starting the launch intent directly keeps the splash screen at hand, so the test can
        // check that confirming the connection error finishes it.
        val splash = AppRun.start(AppRun.app.packageManager.getLaunchIntentForPackage(AppRun.app.packageName)!!)
        says(splash.getString(R.string.error_check_connection))
        ok()
        assertTrue(splash.isFinishing)
    }
}
