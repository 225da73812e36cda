package com.teltelin.dailyscoop.base

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseActivity : AppCompatActivity(), FragmentListener {

    val baseViewModel: BaseViewModel by viewModel()

    private var progressView: View? = null
    private var progressMessage: TextView? = null

    /**
     * @return the layout to bind as content, or 0 for an activity without one
     */
    abstract fun getLayoutId(): Int

    abstract fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) {
            val binding: ViewDataBinding = DataBindingUtil.setContentView(this, getLayoutId())
            onViewsInitialized(binding, savedInstanceState)
        }
    }

    /**
     * Every touch counts as the member's last interaction, which the rating screen reads.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        baseViewModel.preferences.saveAppIntractTime(System.currentTimeMillis())
    }

    override fun getToolbar(): Toolbar? = null

    override fun popFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Covers the screen with a spinner and the message until hideProgress; touches under it are
     * blocked.
     */
    fun showProgress(message: String? = null) {
        val text = message ?: getString(R.string.please_wait)
        if (progressView == null) {
            val label = TextView(this).apply {
                setTextColor(Color.BLACK)
                setPadding(0, 24, 0, 0)
            }
            val box = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setBackgroundColor(Color.WHITE)
                setPadding(48, 48, 48, 48)
                addView(ProgressBar(this@BaseActivity))
                addView(label)
            }
            val overlay = FrameLayout(this).apply {
                setBackgroundColor(0x88000000.toInt())
                isClickable = true
                addView(box, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            val content = findViewById<ViewGroup>(android.R.id.content) ?: window.decorView as ViewGroup
            content.addView(overlay, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            progressView = overlay
            progressMessage = label
        }
        progressMessage!!.text = text
    }

    fun hideProgress() {
        progressView?.let { (it.parent as ViewGroup?)?.removeView(it) }
        progressView = null
        progressMessage = null
    }

    /**
     * A message with an OK button; with no message, the generic connection error.
     */
    fun showSimpleDialog(message: String? = null) {
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.error_check_connection))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * A message whose OK (the only way to close it) runs onOk; with no message, the generic
     * connection error.
     */
    fun showWarnDialog(message: String? = null, onOk: (() -> Unit)? = null) {
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setMessage(message ?: getString(R.string.error_check_connection))
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onOk?.invoke()
            }
            .show()
    }

    /**
     * A 400 answer means the server no longer knows the token: the session is cleared and the
     * login screen opens. Returns true when the answer was handled so.
     */
    fun isAuthorized(response: GeneralResponse): Boolean {
        if (response.status != 400) return false
        baseViewModel.preferences.clearOnLogout()
        hideProgress()
        LoginActivity.open(this)
        finish()
        return true
    }

    /**
     * Logs out on the server, ends the session here whatever the answer, then looks the
     * advertiser id up and opens the login screen with its email (the sign-up form when none).
     */
    fun initiateLogout() {
        val logout = baseViewModel.getLogOutResponse()
        logout.observe(this, object : Observer<ApiResponse<GeneralResponse>> {
            override fun onChanged(response: ApiResponse<GeneralResponse>?) {
                if (response == null || response.status == ApiResponse.Status.LOADING) return
                logout.removeObserver(this)
                baseViewModel.preferences.clearOnLogout()
                openLoginForAdvertiser()
            }
        })
        baseViewModel.executeLogOut()
    }

    private fun openLoginForAdvertiser() {
        val advertiser = MutableLiveData<ApiResponse<AdvertiserID>>()
        advertiser.observe(this, Observer { response ->
            if (response == null || response.status == ApiResponse.Status.LOADING) return@Observer
            hideProgress()
            LoginActivity.open(this, response.data?.emailaddress)
            finish()
        })
        baseViewModel.userRepository.getAdvertiser(advertiser)
    }
}
