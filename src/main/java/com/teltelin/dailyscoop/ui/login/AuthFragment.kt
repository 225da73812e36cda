/*
 * Base fragment that runs sign-up and login through the auth view model and reacts to their
 * results. onCreate subscribes two observers to the view model's registered-user and
 * logged-in-user streams and reads the saved global settings. A sign-up with no reported errors
 * starts a login with the stored email and password, so subclasses must set those fields first. A
 * login with no reported errors then has the user's country checked against the global settings
 * before Home opens. Progress and error dialogs go through the host, which must be a BaseActivity.
 */
package com.teltelin.dailyscoop.ui.login

import android.os.Bundle
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.Errors
import com.teltelin.dailyscoop.model.request.Authentication
import com.teltelin.dailyscoop.model.response.Global
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.security.CountrySupport
import com.teltelin.dailyscoop.security.captcha.Captcha
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.viewmodel.AuthViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

abstract class AuthFragment : BaseFragment() {
    /**
     * Resolved on first access with the host passed as a LoginActivity, so the fragment must be
     * attached to one by then.
     */
    val mCaptcha: Captcha by inject { parametersOf(context as LoginActivity) }

    val mAuthViewModel: AuthViewModel by viewModel()

    lateinit var email: String
    lateinit var password: String

    private val registrationObserver: Observer<ApiResponse<User>> by lazy {
        Observer<ApiResponse<User>> { user -> handleSignUpResponse(user) }
    }

    private val loggedInObserver: Observer<ApiResponse<User>> by lazy {
        Observer<ApiResponse<User>> { user -> handleLoginResponse(user) }
    }

    protected var mGlobalSettings: Global? = null

    private var mLoggedInUser: User? = null

    /**
     * Both lateinit fields get a single space, so reading them never throws before a subclass
     * assigns real values.
     */
    init {
        email = " "
        password = " "
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers are bound to the fragment's lifecycle, so results arrive only while it is
        // active.
        mAuthViewModel.getLoggedInUser().observe(this, loggedInObserver)
        mAuthViewModel.getRegisteredUser().observe(this, registrationObserver)
        // May be null; checkCountry requires it to be set by the time a login succeeds.
        mGlobalSettings = mAuthViewModel.getSavedGlobalSettings()
    }

    internal fun handleSignUpResponse(userResource: ApiResponse<User>?) {
        if (processSignUpResponse(userResource))
            mAuthViewModel.executeLogin(Authentication(email, password))
    }

    private fun processSignUpResponse(userResource: ApiResponse<User>?): Boolean {
        // A null or LOADING result returns false with no UI change; only non-null data that
        // Errors.hasError accepts returns true.
        if (userResource != null && userResource.status != ApiResponse.Status.LOADING) {
            return if (userResource.status === ApiResponse.Status.ERROR) {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
                false
            } else if (userResource.data != null) {
                val user = userResource.data
                val hasErrors = Errors.hasError(
                    activity!!,
                    user,
                    mListener,
                    email,
                    password
                )
                (context as BaseActivity).hideProgress()
                !hasErrors
            } else {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
                false
            }
        }
        return false
    }

    internal fun handleLoginResponse(userResource: ApiResponse<User>?) {
        // A null response gives a null status and falls through to the empty else branch.
        when (userResource?.status) {
            ApiResponse.Status.LOADING -> (context as BaseActivity).showProgress(getString(R.string.progress_signing_in))
            ApiResponse.Status.ERROR -> {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }
            ApiResponse.Status.SUCCESS -> {
                (context as BaseActivity).hideProgress()
                mLoggedInUser = userResource.data
                // A success without user data is shown as an error, as the sign-up path does.
                if (mLoggedInUser == null) {
                    (context as BaseActivity).showSimpleDialog()
                } else if (!Errors.hasError(activity!!, mLoggedInUser!!, mListener)) {
                    checkCountry()
                }
            }
            else -> {}
        }
    }

    private fun checkCountry() {
        // Requires both the global settings and the logged-in user to be non-null.
        if (CountrySupport.check(mGlobalSettings!!, mLoggedInUser!!.countryCode)) {
            // The flag is saved before Home opens.
            mAuthViewModel.saveIVTCheckRequired(true)
            Home.open(activity!!)
        } else
            (context as BaseActivity).showSimpleDialog(context!!.getString(R.string.msg_unsupported_country))
    }
}
