/*
 * Robolectric tests of the Home play flow through the traffic check and the ad activities. open()
 * sets the IVTCHECK global on ApiServer, makes a member, turns on Wi-Fi and builds a running Home.
 * play() returns to InitialFragment and presses the play button. started() and AppRun.next()
 * report what opens next, and back() passes a finished activity's result to its launcher.
 * Countdowns are driven by advancing main-looper time with idle(), and analytics events are
 * captured by the Fa shadow.
 */
package com.teltelin.dailyscoop.ads

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.teltelin.adsdk.storage.AdPreferences
import com.teltelin.adsdk.ui.activities.MainAdsActivity
import com.teltelin.dailyscoop.AppRun
import com.teltelin.dailyscoop.AppRun.app
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.ui.GeneralActivity
import com.teltelin.dailyscoop.ui.feedback.LimitReachedFragment
import com.teltelin.dailyscoop.ui.feedback.TakeFeedbackFragment
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.home.InitialFragment
import com.teltelin.dailyscoop.ui.noads.NoAdsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowPowerManager
import standin.ApiServer
import standin.TrafficServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import com.teltelin.adsdk.R as A
import com.teltelin.dailyscoop.config.ApmConstants

/**
 * Shadows FirebaseAnalytics.logEvent so only event names are kept; the list lives in the companion
 * and outlasts instances, which is why open() clears it.
 */
@Implements(FirebaseAnalytics::class)
class Fa {
    @Implementation fun logEvent(name: String, b: Bundle?) { ev += name }
    companion object { val ev = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Fa::class], instrumentedPackages = ["com.google.firebase.analytics"])
class AdsTest {
    private lateinit var hc: ActivityController<Home>
    private val home get() = hc.get()
    private val pref get() = KoinContextHandler.get().get<AppPreference>()
    /**
     * The fragment in R.id.container, or null when it is empty.
     */
    private val frag get() = home.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * A null type clears the active network, giving an offline device; otherwise it installs a
     * connected network of that type, such as TYPE_WIFI.
     */
    private fun net(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })

    /**
     * Everything is set before setup(), so Home is created and resumed with the flag, member,
     * preference and Wi-Fi already in place; ivt defaults to 1.
     */
    private fun open(ivt: Int = 1) {
        Fa.ev.clear()
        ApiServer.setGlobal("IVTCHECK", ivt)
        AppRun.member()
        pref.prefSaveIVTCheckRequired(true)
        net(ConnectivityManager.TYPE_WIFI)
        hc = Robolectric.buildActivity(Home::class.java, Intent(app, Home::class.java)).setup()
    }

    private fun play() {
        // If another fragment is showing, back returns to InitialFragment; pause and resume come
        // before waiting for it and clicking play.
        if (frag !is InitialFragment) home.onBackPressed()
        hc.pause().resume()
        AppRun.until { frag is InitialFragment }
        home.findViewById<View>(R.id.play_button)!!.performClick()
    }

    private fun started(): String? {
        var i: Intent? = null
        // Polls until some start intent is queued; when AppRun.until gives up, i stays null and so
        // does the result.
        AppRun.until { i = shadowOf(app).nextStartedActivity; i != null }
        return i?.component?.className
    }

    private fun idle(s: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s))
    /**
     * Delivers from's result code and data to to as if from had just finished, using from's launch
     * intent as the request intent.
     */
    private fun back(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    @After
    fun tearDown() = ApiServer.resetGlobal()

    @Test
    fun start() {
        open()
        val awake = { ShadowPowerManager.getLatestWakeLock().isHeld }
        // The wake lock is held only while Home is resumed.
        assertTrue(awake()); hc.pause(); assertFalse(awake()); hc.resume(); assertTrue(awake())
        net(null); play()
        assertEquals(app.getString(R.string.error_check_connection), AppRun.dialog())
        // On mobile data the app shows its Wi-Fi-only notice until the cellular-data preference is
        // on; then play opens GeneralActivity.
        net(ConnectivityManager.TYPE_MOBILE); play()
        assertTrue(AppRun.dialog()!!.startsWith("Daily Scoop plays ads on Wi-Fi only"))
        pref.prefSaveCellularData(true); play()
        assertEquals(GeneralActivity::class.java.name, started())
    }

    @Test
    fun traffic() {
        open(); play()
        val g = AppRun.next()!!
        // g is the traffic activity, and its intent carries the check URL.
        val url = g.intent.getStringExtra("url")!!
        val wv = g.findViewById<WebView>(R.id.traffic_web_view)!!
        // The Robolectric WebView loads nothing, so the check URL is fetched directly.
        URL(url).readText()
        shadowOf(wv).webViewClient.onPageFinished(wv, url)
        assertTrue(!g.isFinishing)
        // Only a finished load of the URL with check? replaced by done? ends the traffic step; its
        // result sent to Home starts MainAdsActivity and logs one IVT_Pass.
        shadowOf(wv).webViewClient.onPageFinished(wv, url.replace("check?", "done?"))
        back(g, home)
        assertEquals(MainAdsActivity::class.java.name, started())
        assertEquals(listOf("IVT_Pass"), Fa.ev)
    }

    @Test
    fun trafficRules() {
        open(); pref.prefSaveNcraveScoringRequired(true)
        // q queues n answers for the next getReqSc calls, then presses play. As tested, two 500s
        // lead to MainAdsActivity, and so does a 200 whose url is Error. A single 500 leads to
        // GeneralActivity. An empty 200 gives the traffic_error dialog and IVT_Incomplete.
        val q = { n: Int, code: Int, body: String -> repeat(n) { TrafficServer.answerNext("getReqSc", code, body) }; play() }
        q(2, 500, ""); assertEquals(MainAdsActivity::class.java.name, started())
        q(1, 200, "{\"url\":\"Error\"}"); assertEquals(MainAdsActivity::class.java.name, started())
        q(1, 500, ""); assertEquals(GeneralActivity::class.java.name, started())
        q(1, 200, "")
        val err = app.getString(R.string.traffic_error)
        AppRun.until { AppRun.dialog() == err }
        assertEquals(err, AppRun.dialog())
        assertEquals(listOf("IVT_Incomplete"), Fa.ev)
        // -1 is AlertDialog.BUTTON_POSITIVE; confirming returns to InitialFragment with isCalled
        // false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        AppRun.until { frag is InitialFragment && !home.isCalled }
        assertTrue(frag is InitialFragment && !home.isCalled)
    }

    @Test
    fun ad() {
        // With IVTCHECK 0 there is no traffic step: play opens one activity, m, and then the ad
        // activity, a.
        open(0); play()
        val m = AppRun.next()!!
        val a = AppRun.next()!!
        val wv = a.findViewById<WebView>(A.id.n_crave_web_view)!!
        val bar = a.findViewById<ProgressBar>(A.id.web_view_progress_bar)!!
        val t = a.findViewById<TextView>(A.id.ncrave_timer)!!
        assertTrue(shadowOf(wv).lastLoadedUrl.startsWith(ApmConstants.SERVER + "ads/page?id="))
        assertEquals(mapOf("X-Requested-With" to "com.android.browser"), shadowOf(wv).lastAdditionalHttpHeaders)
        shadowOf(wv).webChromeClient.onProgressChanged(wv, 40)
        assertEquals(40 to View.VISIBLE, bar.progress to bar.visibility)
        shadowOf(wv).webViewClient.onPageFinished(wv, shadowOf(wv).lastLoadedUrl)
        assertEquals(View.GONE, bar.visibility)
        // After 3 seconds the timer text appears, with only 0:12 in bold via a single StyleSpan.
        idle(3)
        assertEquals("Watch this video to earn SB 0:12", t.text.toString())
        assertEquals("0:12", (t.text as Spanned).let { s -> s.getSpans(0, s.length, StyleSpan::class.java).map { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() } }.single())
        val pause = a.findViewById<View>(A.id.play_pause_btn)!!
        // While paused, 5 seconds pass with the countdown frozen at 0:12; after resuming, 12 more
        // seconds end the ad with RESULT_OK.
        pause.performClick(); idle(5)
        assertTrue(t.text.endsWith("0:12"))
        pause.performClick(); idle(12)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // Handing the result back finishes m and shows TakeFeedbackFragment.
        back(a, m)
        AppRun.until { frag is TakeFeedbackFragment }
        assertTrue(m.isFinishing && frag is TakeFeedbackFragment)
    }

    @Test
    fun adRules() {
        open(0); play()
        val m = AppRun.next()!!
        val a = AppRun.next()!!
        // No onPageFinished is sent here, and 6 seconds later the ad activity has set
        // RESULT_CANCELED.
        idle(6)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        back(a, m)
        AppRun.until { frag is TakeFeedbackFragment }
        // The ad SDK stores the ncrave token in its own preferences.
        val tk = AdPreferences.create(app).get("ncrave_token")
        // With ncrave data set to nofill, play ends on NoAdsFragment and the stored token is left
        // unchanged.
        pref.saveNcraveData("nofill"); play(); AppRun.next()
        AppRun.until { frag is NoAdsFragment }
        assertTrue(frag is NoAdsFragment && tk.isNotEmpty() && tk == AdPreferences.create(app).get("ncrave_token"))
        // Keeps posting non-winning results for the token until the server reports hitDailyLimit;
        // there is no cap on attempts.
        while (!post("{\"token\":\"$tk\",\"winner\":false,\"data\":\"\"}").contains("\"hitDailyLimit\":true")) Unit
        pref.saveNcraveData(""); play(); AppRun.next()
        AppRun.until { frag is LimitReachedFragment }
        assertTrue(frag is LimitReachedFragment)
    }

    /**
     * A raw POST to ads/ad returning the response text; HttpURLConnection throws from inputStream
     * on an error status.
     */
    private fun post(body: String) = (URL(ApmConstants.SERVER + "ads/ad").openConnection() as HttpURLConnection)
        .run { doOutput = true; outputStream.write(body.toByteArray()); inputStream.reader().readText() }
}
