/*
 * Runs the sign-up screen: it checks the email and password, may ask for a captcha, and then
 * registers the account together with a blackbox string. The sign-up view and the password field's
 * Go action both call validate. Validate either goes straight to signUp or goes through captcha,
 * then the view model's token check, then handleCaptchaTokenVerificationResponse, and only a
 * successful check reaches signUp. signUp waits for BlackBox.onComplete before calling
 * executeRegistration. mBinding is set in onViewsInitialized, and every later handler dereferences
 * it with !!, so those handlers assume the views have been initialized.
 */
package com.teltelin.dailyscoop.ui.login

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
import com.teltelin.dailyscoop.databinding.FragmentSignUpBinding
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.request.Registration
import com.teltelin.dailyscoop.security.BlackBox
import com.teltelin.dailyscoop.security.captcha.Captcha
import com.teltelin.dailyscoop.security.captcha.TokenResponse
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.common.LinkableTextViewWrapper
import org.koin.core.KoinComponent

class SignupFragment : AuthFragment(), KoinComponent, View.OnClickListener {

    var mBinding: FragmentSignUpBinding? = null
    /**
     * Koin's root scope is read from its scope registry, and mValidator is resolved from it
     * lazily, on first use in validate.
     */
    private val rootScope = getKoin()._scopeRegistry.rootScope
    val mValidator: LogInValidator by lazy {
        rootScope.get<LogInValidator>()
    }

    /**
     * Lazy creation keeps a single observer instance, so each captcha success re-observes with the
     * same observer and owner, which LiveData accepts without adding a duplicate.
     */
    private val handleCaptchaTokenVerificationObserver: Observer<ApiResponse<TokenResponse>> by lazy {
        Observer<ApiResponse<TokenResponse>> { response ->
            handleCaptchaTokenVerificationResponse(response)
        }
    }

    companion object {
        val TAG: String = SignupFragment::class.java.name

        fun create(): SignupFragment {
            return SignupFragment()
        }

    }

    override fun onViewsInitialized(
        binding: ViewDataBinding,
        view: View
    ) {
        mBinding = binding as FragmentSignUpBinding
        mBinding!!.emailEdt.setMaxEms(40)
        mBinding!!.signupTxtVw.setOnClickListener(this)

        // The clicked link text is matched against string resources; both the privacy and the
        // policy labels open the same privacy page.
        val wrapper = object : LinkableTextViewWrapper(1) {
            override fun onLinkClicked(text: String) {
                if (text == getString(R.string.lbl_login)) {
                    // commitAllowingStateLoss does not throw after the state is saved, but the
                    // swap to the login screen may then be lost on restore.
                    fragmentManager!!.beginTransaction()
                        .replace(
                            R.id.container,
                            LoginFragment.create()
                        )
                        .commitAllowingStateLoss()
                } else if (text == getString(R.string.lbl_terms)) {
                    InAppWebView.start(
                        context!!,
                        true,
                        "file:///android_asset/terms.html",
                        getString(R.string.lbl_terms)
                    )
                } else if ((text == getString(R.string.lbl_privacy)) || (text == getString(
                        R.string.lbl_policy
                    ))
                ) {
                    InAppWebView.start(
                        context!!,
                        true,
                        "file:///android_asset/privacy.html",
                        getString(R.string.lbl_privacy_policy)
                    )
                }
            }
        }
        // These keywords must equal the strings compared in onLinkClicked, or a link is drawn that
        // does nothing when clicked.
        wrapper.addKeywordsToMatch(
            getString(R.string.lbl_login),
            getString(R.string.lbl_terms),
            getString(R.string.lbl_privacy),
            getString(R.string.lbl_policy)
        )
        wrapper.setColor(ContextCompat.getColor(activity!!, R.color.yellow))


        // One wrapper, with the same keywords and colour, serves both text views.
        wrapper.wrap(mBinding!!.signupLoginTv)
        wrapper.wrap(mBinding!!.signupTermsTv)

        mBinding!!.passwordEdt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                view: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {

                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after validate.
                if (actionId == EditorInfo.IME_ACTION_GO) validate()
                return false
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_up
    }


    private fun captcha() {

        // The listener is set before verify so that every outcome can be received; each failure
        // path hides progress and shows a dialog.
        mCaptcha.setListener(object : Captcha.CaptchaVerificationListener {
            override fun onVerified(verifyToken: Boolean, token: String?) {
                if (verifyToken) {
                    // The verification LiveData is observed only once a token exists, so its
                    // responses reach the handler.
                    mAuthViewModel.captchaTokenVerification.observe(
                        this@SignupFragment,
                        handleCaptchaTokenVerificationObserver
                    )
                    mAuthViewModel.executeCaptchaTokenVerificationRequest(token)
                } else {
                    (context as BaseActivity).hideProgress()
                    (context as BaseActivity).showSimpleDialog(context!!.getString(R.string.captcha_fail_message))
                }
            }

            override fun onVerificationFailed(success: Boolean, message: String?) {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog(context!!.getString(R.string.captcha_fail_message))
            }

            override fun onTimeout() {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }

        })

        mCaptcha.verify()
    }

    private fun handleCaptchaTokenVerificationResponse(captchaResponse: ApiResponse<TokenResponse>) {
        // LOADING is ignored so the progress indicator stays up; every other status hides it
        // before the result is inspected.
        when (captchaResponse?.status) {
            ApiResponse.Status.LOADING -> {
            }
            else -> {
                (context as BaseActivity).hideProgress()

                if (captchaResponse?.status == ApiResponse.Status.SUCCESS) {
                    Log.d(TAG, "onVerified - Token verification Success")

                    // signUp runs only when data is non-null and its success flag is true; any
                    // other result shows the captcha failure message.
                    if (captchaResponse?.data != null && captchaResponse.data?.success!!) {
                        Log.d(TAG, "onVerified - Token verification data is successful")
                        signUp()

                    } else {
                        Log.d(
                            TAG,
                            "onVerified - Token verification data is either null or not successful"
                        )
                        (context as BaseActivity).showSimpleDialog(getString(R.string.captcha_fail_message))
                    }

                } else {
                    Log.d(TAG, "onVerified - Token verification Failed")
                    (context as BaseActivity).showSimpleDialog()
                }
            }
        }
    }


    private fun signUp() {
        (context as BaseActivity).showProgress(getString(R.string.progress_signing_up))

        object : BlackBox(getActivity()!!) {
            override fun onComplete(blackbox: String) {
                // Email and password are read and trimmed when the blackbox completes, not when
                // the button was pressed.
                email = mBinding!!.emailEdt.text.toString().trim()
                password = mBinding!!.passwordEdt.text.toString().trim()
                mAuthViewModel.executeRegistration(Registration(email, password, blackbox))
            }
        }.doIt()
    }

    private fun validate() {
        if (mValidator.validateSignUp(
                requireContext(),
                mBinding!!.emailEdt,
                mBinding!!.passwordEdt
            )
        ) {
            // A RECATCHASUPPORT value of "1" requires captcha verification before signing up
            if (mGlobalSettings != null) {
                // The decision works like this: null settings, a null flag or a value such as "0"
                // all go straight to signUp, and only "1" calls captcha.
                if (mGlobalSettings?.RECATCHASUPPORT != null) {
                    if (mGlobalSettings?.RECATCHASUPPORT == "1") {
                        captcha()
                    } else {
                        signUp()
                    }
                } else {
                    signUp()
                }

            } else {
                signUp()
            }
        }
    }

    override fun onClick(view: View) {
        when {
            // Only the sign-up view is handled here; clicks on other views are ignored.
            view.id == R.id.signup_txt_vw -> {
                validate()
            }
        }
    }
}
