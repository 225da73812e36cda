package com.teltelin.dailyscoop.account

import android.content.*
import android.content.DialogInterface.*
import android.content.pm.PackageInfo
import android.net.*
import android.view.*
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.teltelin.dailyscoop.*
import com.teltelin.dailyscoop.R.id.*
import com.teltelin.dailyscoop.R.string.*
import com.teltelin.dailyscoop.model.UserSession
import com.teltelin.dailyscoop.model.local.preference.*
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.SwagbucksAppsList
import com.teltelin.dailyscoop.ui.account.*
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.home.*
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.viewmodel.MyAccountViewModel
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import standin.StandInServers

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    lateinit var email: String
    lateinit var acc: MyAccount
    val app = AppRun.app
    val pref get() = KoinContextHandler.get().get<ApiPreference>()
    val ap get() = KoinContextHandler.get().get<AppPreference>()
    val net get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    fun v(id: Int, a: android.app.Activity = acc): TextView = a.findViewById<TextView>(id)!!
    fun home() = AppRun.start(Intent(app, Home::class.java)) as Home
    fun open() {
        v(btnMenu, home()).performClick()
        acc = AppRun.next() as MyAccount
    }
    val rows = listOf(recent_activities, redeem, refer_friend, terms, privacy_policy, collectionTv, do_not_sellTv,
        incentivesTv, accessibilityTv, help)

    @Before fun up() {
        email = AppRun.member()
        UserSession.user!!.swagbucks = 7
    }

    @After fun down() = StandInServers.start()

    fun opened() = shadowOf(app).nextStartedActivity

    @Test fun drawer() {
        pref.prefSaveActivate(true)
        val pm = shadowOf(app.packageManager)
        val main = ComponentName("com.teltelin.rewards", "a.Main")
        pm.installPackage(PackageInfo().apply { packageName = main.packageName })
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val h = home()
        val d = h.mBinding!!.drawerLayout
        var moved = false
        d.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(s: Int) { moved = true } })
        v(btnRightMenu, h).performClick()
        assertTrue(moved)
        d.openDrawer(Gravity.RIGHT, false)
        val nav = h.mBinding!!.navigationItem
        val lists = listOf(nav.listItems.recyclerView, nav.listItems.moreRecyclerView)
        assertTrue(AppRun.until { lists[1].adapter?.itemCount == 3 })
        assertEquals("0 of 30", nav.goalFirst.goalAmountTv.text)
        assertTrue(pref.prefGetActivate())
        val row = { l: RecyclerView, i: Int -> l.findViewHolderForAdapterPosition(i) as SwagbucksAppsAdapter.AppViewHolder }
        assertEquals("KEEP EARNING DOWNLOAD NOW DOWNLOAD NOW PLAY NOW DOWNLOAD NOW", lists.flatMap { l ->
            (0 until l.adapter!!.itemCount).map { row(l, it).textTwoTv.text } }.joinToString(" "))
        row(lists[0], 0).itemView.performClick()
        assertEquals(main, opened().component)
        row(lists[0], 1).itemView.performClick()
        assertEquals("market://details?id=com.teltelin.shopping", opened().dataString)
        h.handleSwagBuckAppListResponse(ApiResponse.success(SwagbucksAppsList().apply { status = 500; message = "Down" }))
        assertEquals("Down", AppRun.dialog())
    }

    @Test fun expired() {
        pref.prefSaveToken("bad")
        home().mBinding!!.drawerLayout.openDrawer(Gravity.RIGHT, false)
        assertTrue(AppRun.next() is LoginActivity)
        assertEquals("", ap.prefGetToken())
    }

    @Test fun account() {
        open()
        assertEquals(app.getString(lbl_account), acc.mBinding!!.toolbar.title)
        val iv = acc.findViewById<ImageView>(account_user_iv)!!
        assertTrue(AppRun.until { v(account_swag_sb).text == "0 SB" && iv.drawable != null })
        assertEquals(email.substringBefore('@'), v(account_swag_name).text)
        val pages = "ledger rewards refer-friend terms privacy-policy collection do-not-sell incentives accessibility help"
        rows.zip(pages.split(" ")).forEach { (id, page) ->
            v(id).performClick()
            val i = opened()
            assertEquals(InAppWebView::class.java.name, i.component!!.className)
            assertEquals(if (id == redeem) app.getString(lbl_rewards) else v(id).text, i.getStringExtra("title"))
            assertTrue(i.getStringExtra("url")!!.contains(page))
        }
    }

    @Test fun offline() {
        StandInServers.stop()
        net.setActiveNetworkInfo(null)
        open()
        val f = acc.supportFragmentManager.findFragmentByTag(MyAccountFragment.TAG)!!
        val vm = ViewModelProvider(f).get(MyAccountViewModel::class.java)
        assertTrue(AppRun.until { vm.userProfile.value?.status == ApiResponse.Status.ERROR })
        assertEquals("7 SB", v(account_swag_sb).text)
        val shown = ShadowDialog.getShownDialogs().size
        rows.forEach { v(it).performClick() }
        assertEquals(shown + rows.size, ShadowDialog.getShownDialogs().size)
        assertNull(opened())
        v(tv_setting).performClick()
        assertTrue(AppRun.next() is SettingsActivity)
    }

    @Test fun logout() {
        open()
        val token = ap.prefGetToken()
        val button = { b: Int -> v(account_logout_button).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick() }
        button(BUTTON_NEGATIVE)
        assertEquals(app.getString(msg_ask_logout), AppRun.dialog())
        assertEquals(token, ap.prefGetToken())
        button(BUTTON_POSITIVE)
        val login = AppRun.next() as LoginActivity
        assertEquals(email, login.intent.getStringExtra(app.getString(key_swagbucks)))
        assertEquals("", ap.prefGetToken())
    }

    @Test fun settings() {
        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        val h = home()
        val play = v(play_button, h)
        play.performClick()
        assertEquals(app.getString(error_switch_on_cellular_data, app.getString(app_name)), AppRun.dialog())
        assertFalse(h.isCalled)
        (AppRun.start(Intent(app, SettingsActivity::class.java)) as SettingsActivity).mBinding!!.switchCellularData.performClick()
        assertTrue(ap.prefIsCellularData())
        play.performClick()
        assertTrue(h.isCalled)
    }
}
