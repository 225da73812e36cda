/*
 * Robolectric tests of sign-up and log-in in LoginActivity. open() launches the app and keeps the
 * LoginActivity that appears. Typing, tapping, span links, dialog checks and intent capture use
 * the top-level helpers shared with LaunchTest. reset clears ApiServer globals and both system
 * properties these tests set, so none of them carries into another test.
 */
package com.teltelin.dailyscoop.auth

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.teltelin.dailyscoop.AppRun
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.ui.login.LoginFragment
import com.teltelin.dailyscoop.ui.login.SignupFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import standin.ApiServer
import standin.CompanionApp
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    lateinit var a: LoginActivity
    /**
     * A fresh address per instance, so sign-up always creates a new account.
     */
    val mail = "s${System.nanoTime()}@example.com"
    fun open() { AppRun.launch(); a = AppRun.next() as LoginActivity }

    @After fun reset() { ApiServer.resetGlobal(); System.clearProperty("dailyscoop.standin.data"); System.clearProperty(CompanionApp.USER) }

    @Test fun signUp() {
        open()
        a.type(mail, "secret1")
        a.tap(R.id.signup_txt_vw)
        assertTrue(AppRun.next() is Home)
        // A new sign-up must leave the IVT check flagged as required.
        assertTrue(KoinContextHandler.get().get<AppPreference>().getIVTCheckRequired())
    }

    @Test fun signUpChecks() {
        open()
        val f = listOf(a.v<EditText>(R.id.email_edt), a.v<EditText>(R.id.password_edt))
        val m = listOf(R.string.signup_empty_email, R.string.signup_invalid_email, R.string.signup_empty_password, R.string.signup_invalid_password)
        // i / 2 picks the field that should end up focused (0, 0, 1, 1), and 1 - i / 2 focuses the
        // other one first. For example, case 2 has a blank password: focus starts on email and the
        // dialog must move it to password.
        listOf("" to "", "x@y" to "", mail to " ", mail to "secret").forEachIndexed { i, (e, p) ->
            a.type(e, p)
            f[1 - i / 2].requestFocus()
            a.tap(R.id.signup_txt_vw)
            says(a.getString(m[i])); ok()
            assertTrue(f[i / 2].isFocused)
        }
        // An existing member's address gives the already-exists message, and no activity opens
        // within 1500 ms.
        val old = AppRun.member()
        a.type(old, "secret1")
        a.tap(R.id.signup_txt_vw)
        says("An account with the email address $old already exists. Please log in.")
        assertNull(AppRun.next(1500))
        // An address under a .fr domain is refused as an unsupported country.
        a.type("f${System.nanoTime()}@example.fr", "secret1")
        a.tap(R.id.signup_txt_vw)
        says(a.getString(R.string.msg_unsupported_country))
    }

    @Test fun links() {
        open()
        for ((w, t) in listOf(R.string.lbl_terms to "terms", R.string.lbl_privacy to "privacy")) {
            a.link(R.id.signup_terms_tv, a.getString(w))
            val i = started()!!
            assertEquals("file:///android_asset/$t.html", i.getStringExtra(InAppWebView.EXTRA_URL))
            // The privacy link is titled with lbl_privacy_policy rather than the link word itself.
            assertEquals(a.getString(if (t == "terms") w else R.string.lbl_privacy_policy), i.getStringExtra(InAppWebView.EXTRA_TITLE))
        }
        a.link(R.id.signup_login_tv, a.getString(R.string.lbl_login))
        assertTrue(AppRun.until { form(a) is LoginFragment })
        a.tap(R.id.login_sign_forgotpass_tv)
        assertEquals(ApmConstants.FORGOT_PASSWORD_URL, started()!!.getStringExtra(InAppWebView.EXTRA_URL))
        a.link(R.id.login_terms_tv, a.getString(R.string.lbl_signup))
        assertTrue(AppRun.until { form(a) is SignupFragment })
    }

    @Test fun logIn() {
        logout(mail)
        open()
        a.type("", "")
        a.tap(R.id.login_sign_up_txt_vw)
        says(a.getString(R.string.login_empty_email_swagname)); ok()
        a.type(mail, "")
        a.tap(R.id.login_sign_up_txt_vw)
        says(a.getString(R.string.login_empty_password)); ok()
        a.type(mail, "wrong1")
        a.tap(R.id.login_sign_up_txt_vw)
        says("The email address or password you entered is incorrect.")
        a.type(mail, "secret1")
        // The keyboard's Go action on the password field submits like the button does.
        a.v<EditText>(R.id.password_edt).onEditorAction(EditorInfo.IME_ACTION_GO)
        assertTrue(AppRun.next() is Home)
    }

    @Test fun captcha() {
        // The site key in a copied data directory is changed, and the property points the server
        // at that copy only during the first tap, so that tap fails the captcha and the retry
        // succeeds. clearOnLogout brings the next pass back to the login screen.
        ApiServer.setGlobal("RECATCHASUPPORT", "1")
        val d = Files.createTempDirectory("data").toFile()
        File("stubs/server/data").copyRecursively(d, true)
        File(d, "settings.json").run { writeText(readText().replace("\"dailyscoop-site-key\"", "\"other\"")) }
        for (id in listOf(R.id.signup_txt_vw, R.id.login_sign_up_txt_vw)) {
            open()
            a.type(mail, "secret1")
            System.setProperty("dailyscoop.standin.data", d.path)
            a.tap(id)
            says(a.getString(R.string.captcha_fail_message)); ok()
            System.clearProperty("dailyscoop.standin.data")
            a.tap(id)
            assertTrue(AppRun.next() is Home)
            pref.clearOnLogout()
        }
    }

    @Test fun aidl() {
        // The CompanionApp.USER property offers that email on the aidl panel. Continuing as it
        // opens Home, while the other two buttons reveal the form container.
        System.setProperty(CompanionApp.USER, mail)
        for (id in listOf(R.id.llAidlNotAs, R.id.skipForNow, R.id.llAidlContinueAsEmail)) {
            open()
            assertEquals(View.VISIBLE, a.v<View>(R.id.aidl_view).visibility)
            assertEquals(mail, a.v<TextView>(R.id.aidlEmail).text.toString())
            a.tap(id)
            if (id == R.id.llAidlContinueAsEmail) assertTrue(AppRun.next() is Home)
            else assertEquals(View.VISIBLE, a.v<View>(R.id.container).visibility)
        }
    }
}
