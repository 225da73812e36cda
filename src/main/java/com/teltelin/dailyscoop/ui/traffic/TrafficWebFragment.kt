package com.teltelin.dailyscoop.ui.traffic

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.config.ApmConstants

/**
 * Loads the traffic check page. The page sends the browser on to the traffic server's finishing
 * address ([ApmConstants.BASE_URL_TRAFFIC] + [FINISH_PATH]); when that page has loaded the check
 * is done, and the host activity finishes with RESULT_OK. A check page that fails to load ends
 * with RESULT_CANCELED.
 */
class TrafficWebFragment : Fragment() {

    companion object {
        val TAG: String = TrafficWebFragment::class.java.name
        const val FINISH_PATH = "done"
        private const val ARG_URL = "url"

        fun create(url: String): TrafficWebFragment {
            val fragment = TrafficWebFragment()
            val bundle = Bundle()
            bundle.putString(ARG_URL, url)
            fragment.arguments = bundle
            return fragment
        }

        fun isFinishingUrl(url: String?): Boolean =
            url != null && url.startsWith(ApmConstants.BASE_URL_TRAFFIC + FINISH_PATH)
    }

    private var isDone = false

    val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            showProgress(true)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            showProgress(false)
            if (isFinishingUrl(url)) finishWith(Activity.RESULT_OK)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) finishWith(Activity.RESULT_CANCELED)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_traffic_web, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.traffic_web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = webViewClient
        webView.loadUrl(arguments?.getString(ARG_URL) ?: "")
    }

    private fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.traffic_progress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun finishWith(resultCode: Int) {
        if (isDone) return
        isDone = true
        activity?.let {
            it.setResult(resultCode)
            it.finish()
        }
    }
}
