/*
 * Shows the log-in or sign-up fragment in one container. When the view model's getAidlUser returns
 * a non-empty value, an extra panel first covers that container and offers to continue as that
 * user. onViewsInitialized picks the fragment and whether the panel shows. onClick then either
 * calls Home.open or hides the panel so the fragment beneath is shown.
 */
package com.teltelin.dailyscoop.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.databinding.ActivityLoginBinding
import com.teltelin.dailyscoop.ui.common.UiUtils
import com.teltelin.dailyscoop.ui.home.Home
import org.koin.core.KoinComponent

class LoginActivity : BaseActivity(), View.OnClickListener, KoinComponent {

    companion object {
        val TAG: String = LoginActivity::class.java.name

        /**
         * Clearing the task leaves this screen alone on the back stack. A null email still adds
         * the extra, which then reads as empty and leads to sign-up.
         */
        fun open(context: Context, email: String? = null) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(context.getString(R.string.key_swagbucks), email)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }


    }

    var mBinding: ActivityLoginBinding? = null

    override fun getLayoutId() = R.layout.activity_login

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
        mBinding = binding as ActivityLoginBinding

        // Hides the keyboard on any touch of the background; returning false leaves the event for
        // other handlers.
        mBinding!!.loginParentLyt.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                UiUtils.hideKeyboard(mBinding!!.loginParentLyt)
            }
            false
        }

        // A non-empty email extra opens log-in, but the email is not passed on because the bundle
        // is null; otherwise sign-up is shown.
        if (!TextUtils.isEmpty(intent.getStringExtra(this.getString(R.string.key_swagbucks))))
            navigateToLogIn(null)
        else
            navigateToSignUp()

        if (baseViewModel.getAidlUser().isNotEmpty()) {
            //aidl got the name so show the aidl view
            setAidlData()

        }
    }

    private fun setAidlData() {
        mBinding!!.container.visibility = View.GONE
        mBinding!!.aidlView.visibility = View.VISIBLE
        mBinding!!.aidlIncludeView.llAidlContinueAsEmail.setOnClickListener(this)
        mBinding!!.aidlIncludeView.llAidlNotAs.setOnClickListener(this)
        mBinding!!.aidlIncludeView.skipForNow.setOnClickListener(this)
        val emailName = baseViewModel.getAidlUser()
        // The same value fills both the continue label and the not-this-user label.
        mBinding!!.aidlIncludeView.aidlEmail.text = emailName
        mBinding!!.aidlIncludeView.notAidlUser.text = emailName

    }

    private fun navigateToLogIn(bundle: Bundle?) {
        var email = ""
        var pass = ""

        // Missing keys fall back to empty text, and with a null bundle both fields stay empty.
        bundle?.let {
            email = bundle.getString("email", "")!!
            pass = bundle.getString("password", "")!!
        }

        val fragment = LoginFragment.create(email, pass)
        // commitAllowingStateLoss lets the replace run even after state has been saved, but the
        // change can be lost if the activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, LoginFragment.TAG)
                .commitAllowingStateLoss()
    }

    private fun navigateToSignUp() {
        val fragment = SignupFragment.create()
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, SignupFragment.TAG)
                .commitAllowingStateLoss()
    }

    private fun requestLocationForUA() {
        Log.v(TAG, "Location requested for Urban airship")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 101 is handled, and only the first grant result is checked.
        when (requestCode) {
            101 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationForUA()
                }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llAidlContinueAsEmail -> Home.open(this)
            // Both the not-this-user and skip buttons just reveal the fragment container; only the
            // continue button calls Home.open.
            R.id.llAidlNotAs -> skipForNowAidl()
            R.id.skipForNow -> skipForNowAidl()
        }
    }

    private fun skipForNowAidl() {
        mBinding!!.container.visibility = View.VISIBLE
        mBinding!!.aidlView.visibility = View.GONE
    }
}
