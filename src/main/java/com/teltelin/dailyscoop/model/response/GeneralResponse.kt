package com.teltelin.dailyscoop.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every API answer carries a status (200 = done) and, otherwise, a message to show the member.
 * A 400 means the token is unknown or expired (BaseActivity.isAuthorized).
 */
open class GeneralResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String? = null
}
