package com.teltelin.dailyscoop.ui.account.inappweb

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets up a WebView for the in-app pages and reports its events to the interactor while the
 * activity is alive.
 *
 * A bundled page (isLocal) may read app files but runs no JavaScript, and its web links leave the
 * app. A server page runs JavaScript, may not read files, and follows its web links in place.
 */
class InAppWebViewWrapper(private val activity: Activity, private val interactor: InAppWebInteractor) {

    private var mWebView: WebView? = null
    private var mIsLocal = false

    @SuppressLint("SetJavaScriptEnabled")
    fun attach(webView: WebView, isLocal: Boolean) {
        mWebView = webView
        mIsLocal = isLocal
        webView.settings.javaScriptEnabled = !isLocal
        webView.settings.allowFileAccess = isLocal
        webView.settings.domStorageEnabled = !isLocal
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (isAlive()) interactor.onPageStarted(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (isAlive()) interactor.onPageFinished(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return overrideUrl(request.url.toString())
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return overrideUrl(url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (isAlive()) interactor.onProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                if (isAlive() && !title.isNullOrEmpty()) interactor.onReceivedTitle(title)
            }
        }
    }

    /**
     * True when the WebView must not load the URL itself.
     */
    private fun overrideUrl(url: String): Boolean {
        return when (Uri.parse(url).scheme?.lowercase()) {
            "http", "https" -> {
                if (mIsLocal && isAlive()) interactor.onExternalLink(url)
                mIsLocal
            }
            // Bundled pages link to each other; a server page may not open app files.
            "file" -> !mIsLocal
            else -> {
                if (isAlive()) interactor.onExternalLink(url)
                true
            }
        }
    }

    fun load(url: String) {
        mWebView?.loadUrl(url)
    }

    /**
     * Steps back in the page history; false when there is no earlier page.
     */
    fun goBack(): Boolean {
        val webView = mWebView ?: return false
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun release() {
        mWebView?.stopLoading()
        mWebView = null
    }

    private fun isAlive() = !activity.isFinishing
}
