/*
 * Robolectric tests of the app's in-app web screens: the GDPR consent page and InAppWebView. Each
 * test starts an activity through AppRun and takes the shadow of its WebView. It reads the last
 * loaded URL and calls the WebViewClient and WebChromeClient directly, since nothing drives them
 * in these tests. opened() then shows which activity, if any, the app started in response.
 */
package com.teltelin.dailyscoop.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import androidx.lifecycle.ViewModelProvider
import com.teltelin.dailyscoop.AppRun
import com.teltelin.dailyscoop.config.ApmConstants as K
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.model.remote.ApiResponse.Status
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.gdpr.GDPRActivity
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.viewmodel.MyAccountViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebTest {
    val app = AppRun.app
    /**
     * Only the URL varies; every request is a main-frame GET with a gesture and no headers, which
     * is all shouldOverrideUrlLoading needs here.
     */
    fun req(u: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }
    /**
     * Each call takes one queued start intent off the application shadow, so a second call without
     * a new start returns null.
     */
    fun opened() = shadowOf(app).nextStartedActivity

    @Test fun gdpr() {
        // A new address per run gives a fresh member, and the test expects this member's launch to
        // end on GDPRActivity.
        AppRun.member("g${System.nanoTime()}@example.de")
        AppRun.start(Intent(app, Home::class.java))
        val g = AppRun.next() as GDPRActivity
        val web = g.activityGdprBinding!!.webView
        val client = shadowOf(web).webViewClient
        val token = KoinContextHandler.get().get<AppPreference>().prefGetToken()
        // The expected URL carries the saved token and the URL-encoded app link back to
        // GDPRActivity.
        assertEquals("${K.TOKEN_REDIRECT_URL}&mc=$token&url=${K.GDPR_URL}com.teltelin.dailyscoop%3A%2F%2FGDPRActivity",
            shadowOf(web).lastLoadedUrl)
        // True means the client handles the terms link itself; the next line shows it opened the
        // local terms asset instead.
        assertTrue(client.shouldOverrideUrlLoading(web, req(K.SERVER + "web/terms")))
        assertEquals("file:///android_asset/terms.html", opened().getStringExtra("url"))
        // ViewModelProvider on the same activity returns the activity's own MyAccountViewModel, so
        // the test observes the fetch it triggers.
        val vm = ViewModelProvider(g).get(MyAccountViewModel::class.java)
        g.onBackPressed()
        // Back does not leave this screen: it waits for a successful profile load and starts
        // nothing.
        assertTrue(AppRun.until { vm.userProfile.value?.status == Status.SUCCESS })
        assertNull(opened())
        // Consent is recorded on the server first, so the app link that follows finds it already
        // given.
        URL(K.SERVER + "web/gdpr/consent?agree=yes&mc=$token").readText()
        assertTrue(client.shouldOverrideUrlLoading(web, req("com.teltelin.swagbucksmobile://HomeView")))
        assertTrue(AppRun.next() is Home)
        assertTrue(g.isFinishing)
    }

    @Test fun page() {
        AppRun.servers()
        InAppWebView.start(app, false, K.HELP_URL, "Help")
        val a = AppRun.next() as InAppWebView
        val b = a.mBinding!!
        val v = b.webView
        val w = shadowOf(v)
        assertEquals("Help" to K.HELP_URL, b.toolbar.title to w.lastLoadedUrl)
        w.webViewClient.onPageStarted(v, K.HELP_URL, null)
        w.webChromeClient!!.onProgressChanged(v, 40)
        assertEquals(View.VISIBLE to 40, b.progressBar.visibility to b.progressBar.progress)
        w.webViewClient.onPageFinished(v, K.HELP_URL)
        assertEquals(View.GONE, b.progressBar.visibility)
        // False means an ordinary page link loads inside the WebView itself.
        assertFalse(w.webViewClient.shouldOverrideUrlLoading(v, req(K.TERMS_URL)))
        // Two history entries let the first back press go back to HELP_URL while the activity
        // stays open; the second one finishes it.
        w.pushEntryToHistory(K.HELP_URL)
        w.pushEntryToHistory(K.TERMS_URL)
        assertTrue(w.webViewClient.shouldOverrideUrlLoading(v, req("mailto:a@b.c")))
        assertEquals("mailto:a@b.c", opened().dataString)
        a.onBackPressed()
        assertEquals(K.HELP_URL to false, v.url to a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
