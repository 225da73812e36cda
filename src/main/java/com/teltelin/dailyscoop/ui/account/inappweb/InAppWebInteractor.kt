package com.teltelin.dailyscoop.ui.account.inappweb

/**
 * What InAppWebViewWrapper reports about the page it shows.
 */
interface InAppWebInteractor {
    fun onPageStarted(url: String)
    fun onProgressChanged(progress: Int)
    fun onReceivedTitle(title: String)
    fun onPageFinished(url: String)

    /**
     * A link the web view does not open itself (mail, phone, store, or a web link from a bundled
     * page).
     */
    fun onExternalLink(url: String)
}
