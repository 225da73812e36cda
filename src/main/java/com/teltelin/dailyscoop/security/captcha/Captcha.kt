/*
 * Runs SafetyNet attestation and then a reCAPTCHA check, and reports the outcome through a
 * CaptchaVerificationListener. verify() sends a timestamped nonce to the attest API. A non-empty
 * response or an ApiException leads on to verifyWithCaptcha(), while an empty response or any
 * other exception ends with onVerificationFailed. verifyWithCaptcha() passes a non-empty token to
 * onVerified, sends timeout and network errors to onTimeout, and sends every other failure to
 * onVerificationFailed. setListener() has to be called before verify(), because results that
 * arrive with no listener set are dropped.
 */
package com.teltelin.dailyscoop.security.captcha

import android.app.Activity
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.ui.login.LoginActivity

/**
 * This class is responsible for calling the Google SafetyNet APIs.
 * First interaction is with SafetyNet Attest API. This is called with a nounce (a unique string).
 * A result parsed on the device proves nothing to the server, so even with ctsProfileMatch set
 * to true (and when the response can't be parsed) we try a Captcha verification and pass the
 * received token to the listener, for the server to check.
 */
class Captcha(var activity: LoginActivity) {

    companion object {
        /**
         * Fully qualified class name, used as the tag for every log call in this class.
         */
        val TAG = Captcha::class.java.name
    }

    /**
     * Stays null until setListener is called; every callback goes through ?. so outcomes are
     * discarded silently while it is unset.
     */
    private var mListener: CaptchaVerificationListener? = null
    /**
     * Serves as the context for the SafetyNet clients and resource strings, and as the activity
     * scope for the task listeners.
     */
    private val mContext: Activity = activity

    fun setListener(listener: CaptchaVerificationListener?) {
        mListener = listener
    }

    fun verify() {
        Log.d(TAG, "verify()")
        // The nonce differs between calls only by the current millisecond timestamp, and
        // toByteArray() encodes it as UTF-8.
        val nonce = ("teltelin security verify " + System.currentTimeMillis())
        val client = SafetyNet.getClient(mContext)
        // The listeners are registered against the activity, so they are removed when it stops and
        // a late result is not delivered.
        client.attest(nonce.toByteArray(), mContext.getString(R.string.API_KEY))
            .addOnSuccessListener(mContext, OnSuccessListener { response ->
                Log.d(TAG, "Attestation - onSuccess()")
                val result = response.jwsResult
                // An empty JWS string is the only successful attestation that ends the flow
                // without reaching reCAPTCHA.
                if (result.isNotEmpty()) {
                    // parse returns null when Gson throws, which leads to the "not valid" branch
                    // below.
                    val attestResult = CaptchaUtils.parse(result)
                    Log.v(TAG, "Attestation Response = $attestResult")
                    if (attestResult != null) {
                        // Both outcomes lead on to reCAPTCHA; the flag only changes which line is
                        // logged.
                        if (attestResult.isCtsProfileMatch) {
                            Log.d(TAG, "Attestation - Cts profiled matched. Verifying with captcha")
                            verifyWithCaptcha()
                        } else {
                            Log.d(TAG, "Attestation - Cts profile NOT matched. Verifying with captcha")
                            verifyWithCaptcha()
                        }
                    } else {
                        Log.d(TAG, "Attestation - Response not valid. Verifying with captcha")
                        verifyWithCaptcha()
                    }
                } else {
                    Log.d(TAG, "Attestation - Response empty()")
                    mListener?.onVerificationFailed(false, "Attestation response empty")
                }
            } )
            .addOnFailureListener(mContext, OnFailureListener { e ->
                Log.d(TAG, "Attestation - onFailure()")
                // Only an ApiException still proceeds to reCAPTCHA; any other exception type
                // reports failure with its possibly null message.
                if (e is ApiException) {
                    val statusCode = e.statusCode
                    Log.d(TAG, "Attestation - onFailure() Error: " + CommonStatusCodes.getStatusCodeString(statusCode))
                    verifyWithCaptcha()
                } else {
                    Log.d(TAG, "Attestation - onFailure() Error: " + e.message)
                    mListener?.onVerificationFailed(false, e.message)
                }
            })
    }

    private fun verifyWithCaptcha() {
        Log.d(TAG, "VerifyWithCaptcha()")
        SafetyNet.getClient(mContext).verifyWithRecaptcha(mContext.getString(R.string.CAPTCHA_SITE_KEY))
            .addOnSuccessListener(mContext, OnSuccessListener { response ->
                Log.d(TAG, "VerifyWithCaptcha() - onSuccess")
                // Only a non-empty token reaches onVerified, and it always comes with true.
                if (response.tokenResult.isNotEmpty()) {
                    Log.d(TAG, "VerifyWithCaptcha() - Verified. Token received")
                    mListener?.onVerified(true, response.tokenResult)
                } else {
                    Log.d(TAG, "VerifyWithCaptcha() - Token empty")
                    mListener?.onVerificationFailed(false, "Security Token not found")
                }
            })
            .addOnFailureListener(mContext, OnFailureListener { e ->
                Log.d(TAG, "VerifyWithCaptcha() - onFailure")
                if (e is ApiException) {
                    val statusCode = e.statusCode
                    Log.d(TAG, "VerifyWithCaptcha() Error: " + CommonStatusCodes.getStatusCodeString(statusCode))
                    // Timeout and network errors go to onTimeout so the listener can tell them
                    // apart from a rejected check.
                    if (statusCode == CommonStatusCodes.TIMEOUT || statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        Log.d(TAG, "VerifyWithCaptcha() - Timeout or Network Error")
                        mListener?.onTimeout()
                    } else {
                        Log.d(TAG, "VerifyWithCaptcha() - Some other error. Verification failed")
                        mListener?.onVerificationFailed(false, e.message)
                    }
                } else {
                    Log.d(TAG, "VerifyWithCaptcha() Error: " + e.message)
                    mListener?.onVerificationFailed(false, e.message)
                }
            })
    }

    /**
     * onVerified is only ever called with true and a non-empty token, and onVerificationFailed
     * only with false and a message that may be null.
     */
    interface CaptchaVerificationListener {
        fun onVerified(verifyToken: Boolean, token: String?)
        fun onVerificationFailed(success: Boolean, message: String?)
        fun onTimeout()
    }
}
