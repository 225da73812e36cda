/*
 * Robolectric tests of the screens Home shows after an ad flow ends: feedback, earned, thanks,
 * stopper, no-ads and limit. setUp makes a member, allows cellular data and starts Home. ad() and
 * noAds() call Home.adListener's callbacks in flow order and then wait for the named fragment. The
 * other helpers click, advance time by the server's LIKEDISLIKETIMER setting, and check that the
 * next ad starts. Fragments are identified by simple class name.
 */
package com.teltelin.dailyscoop.after

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.teltelin.adsdk.ad.AdSource.TeltelinAd
import com.teltelin.adsdk.vo.NCraveAd
import com.teltelin.dailyscoop.AppRun
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.local.preference.ApiPreference
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.model.repo.UserRepository
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.ui.home.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import standin.StandInServers
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class AfterAdTest {
    lateinit var home: Home
    val pref get() = KoinContextHandler.get().get<ApiPreference>()
    val prefs get() = KoinContextHandler.get().get<AppPreference>()
    val LIKE = R.id.feedback_like_button

    @Before
    fun setUp() {
        AppRun.member()
        prefs.prefSaveCellularData(true)
        prefs.prefSaveIVTCheckRequired(true)
        home = AppRun.start(Intent(AppRun.app, Home::class.java)) as Home
    }

    /**
     * Throws when the container is empty, because of the !!.
     */
    fun frag() = home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName
    fun click(id: Int) = home.findViewById<View>(id)!!.performClick()
    /**
     * Advances the main looper by LIKEDISLIKETIMER seconds plus extra; with a 10-second setting,
     * tick(1) moves 11 seconds.
     */
    fun tick(extra: Long = 0) = shadowOf(getMainLooper())
        .idleFor(Duration.ofSeconds(pref.prefGetGlobalSetting().LIKEDISLIKETIMER + extra))
    /**
     * The fragment name doubles as the failure message.
     */
    fun sees(f: String) = assertTrue(f, AppRun.until { frag() == f })
    /**
     * Loads the user's status through UserRepository and fails if either the response or its data
     * is null.
     */
    fun status() = AppRun.fetch<User> { KoinContextHandler.get().get<UserRepository>().getUserStatus(it) }!!.data!!

    /**
     * ac is spliced into the ad JSON and limit sets isHitDailyLimit. The callbacks go start,
     * started, finished without error, flow finished, and then f is awaited.
     */
    fun ad(ac: String = "false", limit: Boolean = false, f: String = "TakeFeedbackFragment") = home.adListener.run {
        onAdFlowStart()
        onAdStarted(TeltelinAd, Gson().fromJson("{url:'u',ac:'$ac'}", NCraveAd::class.java).apply { data = ""; isHitDailyLimit = limit })
        onAdFinished(TeltelinAd, false)
        onAdFlowFinished()
        sees(f)
    }

    fun rate(id: Int, f: String) { ad(); click(id); sees(f) }

    /**
     * Passes only when GeneralActivity was started and InitialFragment is back in the container.
     */
    fun nextAd() = assertTrue(AppRun.until {
        shadowOf(home).nextStartedActivity?.component?.className?.endsWith("GeneralActivity") == true
    } && frag() == "InitialFragment")

    /**
     * The flow is start, request, not found, finished with the error flag, flow finished, and it
     * should end on NoAdsFragment.
     */
    fun noAds() = home.adListener.run {
        onAdFlowStart(); onAdRequested(TeltelinAd); onAdNotFound(TeltelinAd, "none"); onAdFinished(TeltelinAd, true)
        onAdFlowFinished()
        sees("NoAdsFragment")
    }

    @Test
    fun likeEarnsOnce() {
        ad()
        // Two taps award once: the screen and the server status both show 3.
        home.findViewById<View>(LIKE)!!.run { performClick(); performClick() }
        sees("EarnedSBFragment")
        assertEquals("3", home.findViewById<TextView>(R.id.sb_amount_tv)!!.text)
        assertEquals(3, status().swagbucks)
        click(R.id.exit_tv)
        sees("InitialFragment")
    }

    @Test
    fun earnedCountdown() { rate(LIKE, "EarnedSBFragment"); tick(); nextAd() }

    @Test
    fun earnedRetry() { rate(LIKE, "EarnedSBFragment"); click(R.id.earned_retry); nextAd() }

    @Test
    fun dislikeThanks() { rate(R.id.feedback_dislike_button, "FeedbackThanksFragment"); click(R.id.exit_tv); sees("InitialFragment") }

    @Test
    fun thanksCountdown() { rate(R.id.feedback_dislike_button, "FeedbackThanksFragment"); tick(1); nextAd() }

    @Test
    fun thanksGoNow() { rate(R.id.feedback_dislike_button, "FeedbackThanksFragment"); click(R.id.feedback_thanks_go_now); nextAd() }

    @Test
    fun finishedCountdownStays() {
        // With no network, each countdown ends in the connection-error dialog. Opening and closing
        // the drawer and waiting another second must not show a second one.
        shadowOf(home.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val drawer = home.mBinding!!.drawerLayout
        for ((id, f) in listOf(R.id.feedback_dislike_button to "FeedbackThanksFragment", LIKE to "EarnedSBFragment")) {
            rate(id, f); tick(1)
            assertEquals(home.getString(R.string.error_check_connection), AppRun.dialog())
            val shown = ShadowDialog.getShownDialogs().size
            drawer.openDrawer(Gravity.RIGHT, false); drawer.closeDrawer(Gravity.RIGHT, false); tick(1)
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
        }
    }

    @Test
    fun inactiveStopper() {
        // Two hours without interaction makes continue open AdStopperFragment, while 90 minutes in
        // activeGoesOn goes straight to the next ad.
        pref.prefSaveLastAppIntractTime(System.currentTimeMillis() - Duration.ofHours(2).toMillis())
        rate(R.id.continue_btn, "AdStopperFragment"); click(R.id.exit_tv); sees("InitialFragment") }

    @Test
    fun stopperKeepShowing() { rate(R.id.continue_btn, "AdStopperFragment"); click(R.id.keep_showing_tv); nextAd() }

    @Test
    fun activeGoesOn() {
        pref.prefSaveLastAppIntractTime(System.currentTimeMillis() - Duration.ofMinutes(90).toMillis())
        ad(); click(R.id.continue_btn); nextAd()
    }

    @Test
    fun timerSendsContinue() {
        // With ac set to true, the continue button is hidden and the timer alone leads to
        // AdStopperFragment.
        ad("true")
        assertEquals(View.GONE, home.findViewById<View>(R.id.continue_btn)!!.visibility)
        tick()
        sees("AdStopperFragment")
    }

    @Test
    fun refusedSegment() {
        // Member id 1 makes the server reject the request signature; the message is shown and
        // InitialFragment returns.
        pref.prefSaveMemberId("1")
        rate(LIKE, "InitialFragment")
        assertEquals("The request signature is not valid.", AppRun.dialog())
        StandInServers.stop()
        // finally restarts the servers even if rate fails, so later tests still reach them.
        try { rate(LIKE, "InitialFragment") } finally { StandInServers.start() }
        assertEquals(home.getString(R.string.error_check_connection), AppRun.dialog())
    }

    @Test
    fun expiredToken() {
        // An invalid token on rating sends the user to LoginActivity and clears the stored token
        // to an empty string.
        pref.prefSaveToken("gone")
        ad(); click(LIKE)
        assertTrue(AppRun.until { shadowOf(home).nextStartedActivity?.component?.className?.endsWith("LoginActivity") == true })
        assertEquals("", prefs.prefGetToken())
    }

    @Test
    fun noAdsScreen() {
        noAds()
        click(R.id.no_ads_more_button)
        assertTrue(shadowOf(home).nextStartedActivity.dataString!!.contains("store/apps/developer"))
        click(R.id.exit_tv)
        sees("InitialFragment")
    }

    @Test
    fun noAdsRetry() { noAds(); click(R.id.no_ads_retry_button); nextAd() }

    @Test
    fun noAdsLoggedOut() {
        pref.prefSaveToken("gone")
        noAds()
        // With an invalid token the no-ads screen shows the logged-out dialog, and confirming it
        // opens LoginActivity.
        assertTrue(AppRun.until { AppRun.dialog() == home.getString(R.string.error_logged_out) })
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick()
        assertTrue(AppRun.until { shadowOf(home).nextStartedActivity?.component?.className?.endsWith("LoginActivity") == true })
    }

    @Test
    fun limitReached() {
        ad(limit = true, f = "LimitReachedFragment")
        // The message's hour is the device-local hour of the next midnight in America/Los_Angeles;
        // on a UTC device during Pacific daylight time, that is 7.
        val pst = ZoneId.of("America/Los_Angeles")
        val hour = LocalDate.now(pst).plusDays(1).atStartOfDay(pst).withZoneSameInstant(ZoneId.systemDefault()).hour
        assertEquals(home.getString(R.string.msg_limit_reached).format(hour), home.findViewById<TextView>(R.id.limit_message_tv)!!.text)
        // On this screen the view with the LIKE id leads back to InitialFragment.
        click(LIKE)
        sees("InitialFragment")
    }

    @Test
    fun logout() {
        val token = prefs.prefGetToken()
        home.initiateLogout()
        assertTrue(AppRun.until { shadowOf(home).nextStartedActivity?.component?.className?.endsWith("LoginActivity") == true })
        // After restoring the token, a 400 status shows that logout also ended the session on the
        // server.
        pref.prefSaveToken(token)
        assertEquals(400, status().status)
    }
}
