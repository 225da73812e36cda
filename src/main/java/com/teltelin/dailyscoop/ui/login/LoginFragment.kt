/*
 * Drives a login form: it fills the email and password fields, checks them, and then either logs
 * in at once or runs a captcha check first. Submitting goes through validate(), which, depending
 * on the RECATCHASUPPORT global setting, calls logIn() directly or calls captcha(). When the
 * captcha asks for server-side token checking, the result arrives through the view model's
 * captchaTokenVerification LiveData to handleCaptchaTokenVerificationResponse, which logs in only
 * on a successful token. mBinding is set in onViewsInitialized, and every later method
 * dereferences it with !!, so they must run after that call.
 */
package com.teltelin.dailyscoop.ui.login

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.databinding.FragmentLoginBinding
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.request.Authentication
import com.teltelin.dailyscoop.security.captcha.Captcha
import com.teltelin.dailyscoop.security.captcha.TokenResponse
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.common.LinkableTextViewWrapper
import org.koin.android.ext.android.getKoin
import org.koin.core.scope.Scope

class LoginFragment : AuthFragment(), View.OnClickListener {
    /**
     * Koin's root scope, from which mValidator is resolved on first use.
     */
    private val rootScope : Scope = getKoin()._scopeRegistry.rootScope

    val mValidator: LogInValidator by lazy { rootScope.get<LogInValidator>() }

    /**
     * Lazy, so the same Observer instance is passed to observe() on every call of
     * onActivityCreated.
     */
    private val captchaObserver : Observer<ApiResponse<TokenResponse>> by lazy {
        Observer<ApiResponse<TokenResponse>> { tokenResponse ->
            handleCaptchaTokenVerificationResponse(tokenResponse)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(mAuthViewModel.captchaTokenVerification.hasActiveObservers()){
            mAuthViewModel.captchaTokenVerification.removeObserver(object : Observer<ApiResponse<TokenResponse>>{

                override fun onChanged(response: ApiResponse<TokenResponse>) {
                    captchaObserver
                }

            })
        }
        // Bound to this fragment's lifecycle, so updates reach
        // handleCaptchaTokenVerificationResponse only while the fragment is at least started.
        mAuthViewModel.captchaTokenVerification.observe(this, captchaObserver)
    }
    /**
     * Null until onViewsInitialized casts the binding; the !! uses in later methods depend on that
     * order.
     */
    var mBinding : FragmentLoginBinding? = null
    companion object {
        val TAG = LoginFragment::class.java.name
        /**
         * With the defaults both keys hold "", and an empty email lets onViewsInitialized fall
         * back to the intent extra.
         */
        fun create(email : String = "", password : String = "") : LoginFragment {
            val fragment = LoginFragment()
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("password", password)
            fragment.arguments = bundle
            return fragment

        }

    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    /**
     * Fields are first filled from the arguments, even when those values are empty. The intent
     * extra can then overwrite the email field.
     */
    override fun onViewsInitialized(binding : ViewDataBinding, view : View) {
        mBinding = binding as FragmentLoginBinding
        val bundle = arguments

        if(bundle != null) {
            val email = bundle.getString("email")
            val password = bundle.getString("password")
            mBinding!!.emailEdt.setText(email)
            mBinding!!.passwordEdt.setText(password)
        }
        // The intent-extra email prefill runs when the arguments carry no email, as when
        // LoginActivity opens the form for the email its intent holds.
        if (!TextUtils.isEmpty(activity!!.intent.getStringExtra(activity!!.getString(R.string.key_swagbucks))) && bundle?.getString("email").isNullOrEmpty()) {
            mBinding!!.emailEdt.setText(activity!!.intent.getStringExtra(activity!!.getString(R.string.key_swagbucks)))
            // Puts the cursor at the end of the prefilled email, for example at index 13 for a
            // 13-character address.
            mBinding!!.emailEdt.setSelection(activity!!.intent.getStringExtra(activity!!.getString(R.string.key_swagbucks))!!.length)
        }
        mBinding!!.emailEdt.setMaxEms(40)
        mBinding!!.loginSignUpTxtVw.setOnClickListener(this)
        mBinding!!.loginSignForgotpassTv.setOnClickListener(this)
        // Turns the sign-up label inside loginTermsTv into a clickable link that swaps
        // SignupFragment into R.id.container.
        val linkableTextViewWrapper = object : LinkableTextViewWrapper(1) {
            override fun onLinkClicked(substring: String) {
                if (substring == getString(R.string.lbl_signup)) {
                    fragmentManager!!.beginTransaction().replace(R.id.container, SignupFragment.create()).commitAllowingStateLoss()
                }
            }
        }
        linkableTextViewWrapper.setColor(ContextCompat.getColor(activity!!, R.color.yellow))
        linkableTextViewWrapper.addKeywordsToMatch(getString(R.string.lbl_signup))
        linkableTextViewWrapper.wrap(mBinding!!.loginTermsTv)
        mBinding!!.passwordEdt.setOnEditorActionListener(object  : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_GO) {
                      validate()
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after validate().
                return false
            }

        })

    }
    /**
     * The listener must be registered before verify(), since every verification outcome is
     * reported only through it.
     */
    private fun captcha() {
        mCaptcha.setListener(object : Captcha.CaptchaVerificationListener {
            override fun onTimeout() {
                Log.d(TAG, "onTimeout()")
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }

            // When verifyToken is true, the token goes to the view model, and login waits for the
            // LiveData result. Otherwise login happens right away.
            override fun onVerified(verifyToken: Boolean, token: String?) {
                Log.d(TAG, "onVerified - verifyToken - $verifyToken")
                if (verifyToken) {
                    mAuthViewModel.executeCaptchaTokenVerificationRequest(token)
                } else {
                    Log.d(TAG, "onVerified - Token verification not required. Logging in")
                    (context as BaseActivity).hideProgress()
                    logIn()
                }
            }

            override fun onVerificationFailed(success: Boolean, message: String?) {
                Log.d(TAG, "onVerificationFailed")
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog(context!!.getString(R.string.captcha_fail_message))
            }
        })
        mCaptcha.verify()
    }

    /**
     * A null response or a status other than SUCCESS or ERROR falls through to the empty branch
     * and does nothing.
     */
    internal fun handleCaptchaTokenVerificationResponse(captchaResponse: ApiResponse<TokenResponse>?) {
        when (captchaResponse?.status) {
            ApiResponse.Status.SUCCESS -> {
                Log.d(TAG, "onVerified - Token verification Success")
                // A SUCCESS status alone is not enough: the payload must be present and have
                // success set to true.
                if (captchaResponse.data != null && captchaResponse.data.success) {
                    Log.d(TAG, "onVerified - Token verification data is successful")
                    //Token verification success. Hit login now.
                    logIn()
                } else {
                    //Token verification success but the data is null or success is false.
                    Log.d(TAG, "onVerified - Token verification data is either null or not successful")
                    (context as BaseActivity).hideProgress()
                    (context as BaseActivity).showSimpleDialog(context!!.getString(R.string.captcha_fail_message))
                }
            }
            // Shows the generic dialog, unlike the captcha-specific message used when the token is
            // rejected.
            ApiResponse.Status.ERROR -> {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }
            else -> {}
        }
    }
    private fun logIn() {
        mAuthViewModel.executeLogin(Authentication(mBinding!!.emailEdt.text.toString().trim(), mBinding!!.passwordEdt.text.toString().trim()))
    }
    /**
     * Nothing happens when the validator rejects the fields.
     */
    private fun validate() {
        if (mValidator.validateLogIn(requireContext(), mBinding!!.emailEdt, mBinding!!.passwordEdt)) {
            if (mGlobalSettings != null && mGlobalSettings!!.RECATCHASUPPORT != null) {
                // Only the exact string "1" turns on the captcha; "0", "true" or any other value
                // logs in directly.
                when (mGlobalSettings!!.RECATCHASUPPORT) {
                    "1" -> captcha()
                    else ->logIn()
                }
            } else {
                logIn()
            }
        }
    }

    /**
     * A click on login_sign_up_txt_vw runs the same validate-then-login path as the keyboard Go
     * action. The forgot-password view opens an in-app web page instead.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.login_sign_forgotpass_tv -> {
                InAppWebView.start(context!!, false, ApmConstants.FORGOT_PASSWORD_URL, getString(R.string.title_forgot_password))
            }
            R.id.login_sign_up_txt_vw ->{
                validate()
            }
        }
    }
}
