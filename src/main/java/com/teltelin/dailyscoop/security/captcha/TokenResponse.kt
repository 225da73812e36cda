/*
 * Holds the reCAPTCHA verification reply; Gson maps the snake_case keys, and success defaults to
 * false.
 */
package com.teltelin.dailyscoop.security.captcha

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("apk_package_name")
    val apkPackageName: String? = null,

    @SerializedName("challenge_ts")
    val challengeTs: String? = null,
    val success: Boolean = false
)
