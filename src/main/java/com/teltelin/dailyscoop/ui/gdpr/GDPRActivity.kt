/*
 * Shows a consent page in a WebView, loaded through a redirect URL that carries the account token,
 * and moves on to the home screen once the account no longer needs consent. Page loads show and
 * hide a progress indicator. Links to terms or privacy open bundled asset pages in another screen.
 * A link starting with the app scheme and ending in "HomeView", or pressing back with no history,
 * runs checkGDPRDone, which asks the view model to reload the logged-in user. handleUserStatus
 * then saves the done flag, opens Home and finishes.
 */
package com.teltelin.dailyscoop.ui.gdpr

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.databinding.ActivityGdprBinding
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.utils.DeviceUtils
import com.teltelin.dailyscoop.viewmodel.MyAccountViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class GDPRActivity : BaseActivity() {

    /**
     * Null until onViewsInitialized assigns it, and every use dereferences it with !!, so nothing
     * that touches the binding may run before that callback.
     */
    var activityGdprBinding: ActivityGdprBinding? = null
    private val myAccountViewModel: MyAccountViewModel by viewModel()


    companion object {
        fun open(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, GDPRActivity::class.java))
        }
    }

    private fun setWebViewGDPR() {
        activityGdprBinding!!.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress(getString(R.string.please_wait))
            }

            // String-based overload that only intercepts the return link; every other URL is left
            // to load in the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("com.teltelin.swagbucksmobile") && url.endsWith("HomeView")) {
                    checkGDPRDone()
                    return true
                } else {
                    return false
                }
            }

            // Returning true cancels the WebView navigation because this code handles the target
            // itself. The terms and privacy checks match the substring anywhere in the URL, so
            // they take precedence over the return-link test.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                activityGdprBinding!!.txtvwTitle.text = getString(R.string.title_gdpr_consent)
                val url = request.url.toString()
                if (url.contains("/terms")) {
                    InAppWebView.start(this@GDPRActivity, true, "file:///android_asset/terms.html", getString(R.string.lbl_terms))
                    return true
                } else if (url.contains("/privacy")) {
                    InAppWebView.start(this@GDPRActivity, true, "file:///android_asset/privacy.html", getString(R.string.lbl_privacy_policy))
                    return true
                } else if (url.startsWith("com.teltelin.swagbucksmobile") && url.endsWith("HomeView")) {
                    activityGdprBinding!!.txtvwTitle.text = getString(R.string.title_gdpr_consent)
                    checkGDPRDone()
                    return true
                } else {
                    activityGdprBinding!!.txtvwTitle.text = getString(R.string.title_gdpr_consent)
                    return false
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgress()
            }
        }
        activityGdprBinding!!.webView.webChromeClient = WebChromeClient()
        activityGdprBinding!!.webView.settings.useWideViewPort = true
        activityGdprBinding!!.webView.settings.javaScriptEnabled = true
        val token = myAccountViewModel.getToken()
        // The full URL is TOKEN_REDIRECT_URL, then "&mc=" and the token, then "&url=" and
        // GDPR_URL, then the encoded "<packageName>://GDPRActivity".
        val url = (ApmConstants.TOKEN_REDIRECT_URL
                + "&mc=" + token + "&url=" + ApmConstants.GDPR_URL +
                DeviceUtils.encodedString(applicationContext.packageName + "://" + GDPRActivity::class.java.simpleName))
        activityGdprBinding!!.webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back walks the WebView history first. Only on the first page does it run the consent
        // check instead of closing, so the activity ends only when handleUserStatus finishes it.
        if (activityGdprBinding!!.webView.canGoBack()) {
            activityGdprBinding!!.webView.goBack()
        } else {
            checkGDPRDone()
        }
    }

    private fun checkGDPRDone() {
        myAccountViewModel.setUserUpdateTimeToEmpty()
        // Repeated checks pass the same lazily created observer with the same owner, which
        // LiveData ignores as a duplicate rather than registering twice.
        myAccountViewModel.userProfile.observe(this, userProfileObserver)
        myAccountViewModel.executeLoggedInUserMemberId()
    }

    internal fun handleUserStatus(userStatusResponseBeanResource: ApiResponse<User>) {
        when (userStatusResponseBeanResource.status) {
            ApiResponse.Status.SUCCESS -> {
                val user = userStatusResponseBeanResource.data
                if (user != null) {
                    // While both flags are true, consent is still pending and the user stays on
                    // this page. Non-success statuses and null data are ignored in the same way.
                    if (user.isGdprMember && user.needsGdprConsent) {
                        //do nothing
                    } else {
                        baseViewModel.saveIsGdprDone()
                        Home.open(this)
                        finish()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Lazy, so a single Observer instance is shared by every checkGDPRDone call.
     */
    val userProfileObserver: Observer<ApiResponse<User>> by lazy {
        Observer<ApiResponse<User>> { userStatusResponseBeanResource -> handleUserStatus(userStatusResponseBeanResource) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_gdpr
    }

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        // The cast relies on getLayoutId returning the layout that generates ActivityGdprBinding;
        // the WebView is set up only after the binding exists.
        activityGdprBinding = binding as ActivityGdprBinding
        setWebViewGDPR()
    }
}
