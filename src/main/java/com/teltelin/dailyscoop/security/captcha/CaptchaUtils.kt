/*
 * Converts an attestation payload into AttestResult with Gson, and builds the form fields for a
 * reCAPTCHA token verification request.
 */
package com.teltelin.dailyscoop.security.captcha

import android.util.Log
import com.google.gson.Gson

object CaptchaUtils {
    val TAG = CaptchaUtils::class.java.simpleName
    /**
     * If Gson throws, the exception is logged and null is returned; a null input also yields null.
     */
    fun parse(attestResponse: String?): AttestResult? {
        var attestResult: AttestResult? = null
        try {
            attestResult = Gson().fromJson(attestResponse, AttestResult::class.java)
        } catch (e: Exception) {
            Log.e(TAG, "Exception while parsing attestation API response = " + e.message)
        }
        return attestResult
    }

    /**
     * Returns a new map with the secret under "secret" and the token under "response".
     */
    fun getTokenVerificationRequest(token: String): Map<String, String> {
        val params = HashMap<String, String>()
        params["secret"] = "RECAPTCHA_SECRET_PLACEHOLDER"
        params["response"] = token
        return params
    }
}
