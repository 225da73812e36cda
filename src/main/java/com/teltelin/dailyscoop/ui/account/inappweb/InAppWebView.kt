package com.teltelin.dailyscoop.ui.account.inappweb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.ActivityInAppWebViewBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * A titled screen showing one page, bundled (file:///android_asset/...) or from the server, with
 * a progress bar while it loads; back walks the page history before closing the screen.
 */
class InAppWebView : BaseActivity(), InAppWebInteractor {

    companion object {
        const val EXTRA_IS_LOCAL = "is_local"
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * @param isLocal true for a bundled page: no JavaScript, and its web links open outside.
         */
        fun start(context: Context, isLocal: Boolean, url: String, title: String) {
            val intent = Intent(context, InAppWebView::class.java)
            intent.putExtra(EXTRA_IS_LOCAL, isLocal)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // Parameters go by position, as uiModule reads them: the activity, then the interactor.
    private val mWrapper: InAppWebViewWrapper by inject { parametersOf(this, this) }
    private val mNavigationController: InAppWebViewNavigationController by inject()
    var mBinding: ActivityInAppWebViewBinding? = null
    private var mTitle: String? = null

    override fun getLayoutId() = R.layout.activity_in_app_web_view

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        mBinding = binding as ActivityInAppWebViewBinding
        mTitle = intent.getStringExtra(EXTRA_TITLE)
        mBinding!!.toolbar.title = mTitle ?: ""
        setSupportActionBar(mBinding!!.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mWrapper.attach(mBinding!!.webView, intent.getBooleanExtra(EXTRA_IS_LOCAL, false))
        val url = intent.getStringExtra(EXTRA_URL)
        if (!url.isNullOrEmpty()) mWrapper.load(url)
    }

    override fun getToolbar(): Toolbar? = mBinding?.toolbar

    override fun onPageStarted(url: String) {
        mBinding?.progressBar?.progress = 0
        mBinding?.progressBar?.visibility = View.VISIBLE
    }

    override fun onProgressChanged(progress: Int) {
        mBinding?.progressBar?.progress = progress
        mBinding?.progressBar?.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    override fun onReceivedTitle(title: String) {
        // The caller's title wins; the page's own title fills in only when none was given.
        if (mTitle.isNullOrEmpty()) mBinding?.toolbar?.title = title
    }

    override fun onPageFinished(url: String) {
        mBinding?.progressBar?.visibility = View.GONE
    }

    override fun onExternalLink(url: String) {
        if (!mNavigationController.openExternal(url)) {
            showWarnDialog(getString(R.string.msg_no_app_for_link))
        }
    }

    override fun onBackPressed() {
        if (!mWrapper.goBack()) super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        mWrapper.release()
        super.onDestroy()
    }
}
