/*
 * Holds sign-up, log-in and captcha-token results for an authentication screen. Each execute
 * method hands its input and one private LiveData holder to a repository from BaseViewModel, and
 * returns nothing; the outcome reaches the screen only through the matching getter or property.
 * The holders live as long as the view model, so an observer attached after a request still gets
 * its latest value.
 */
package com.teltelin.dailyscoop.viewmodel

import androidx.lifecycle.MutableLiveData

import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.request.Authentication
import com.teltelin.dailyscoop.model.request.Registration
import com.teltelin.dailyscoop.model.response.Global
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.security.captcha.TokenResponse

class AuthViewModel : BaseViewModel() {

    private val mRegisteredUser = MutableLiveData<ApiResponse<User>>()
    private val mLoggedInUser = MutableLiveData<ApiResponse<User>>()
    private val mCaptchaTokenVerificationResponse = MutableLiveData<ApiResponse<TokenResponse>>()

    fun getRegisteredUser(): MutableLiveData<ApiResponse<User>> = mRegisteredUser
    fun getLoggedInUser(): MutableLiveData<ApiResponse<User>> = mLoggedInUser
    val captchaTokenVerification: MutableLiveData<ApiResponse<TokenResponse>> get() = mCaptchaTokenVerificationResponse
    private val mGlobalSettings = MutableLiveData<ApiResponse<Global>>()

    fun executeRegistration(credentials: Registration) {
        return userRepository.executeSignUp(credentials,mRegisteredUser)
    }

    fun executeLogin(credentials: Authentication) {
        return userRepository.executeLogIn(credentials,mLoggedInUser)
    }
    /**
     * The token may be null and is handed to globalRepository unchanged, so any null handling
     * happens there.
     */
    fun executeCaptchaTokenVerificationRequest(token:String?) {
        return globalRepository.verifyCaptchaToken(token,mCaptchaTokenVerificationResponse)
    }
     val globalSettings: MutableLiveData<ApiResponse<Global>>
        get() = mGlobalSettings
}
