package com.teltelin.dailyscoop.model.response

import com.google.gson.annotations.SerializedName

/**
 * The member as log-in, sign-up and user status answer it. The same class is saved in the
 * preferences (ApiPreference.prefSaveUserData), so every field keeps a default for an empty copy.
 */
class User : GeneralResponse() {
    @SerializedName("member_id")
    var memberId: String = ""

    @SerializedName("token")
    var token: String? = null

    @SerializedName("user_name")
    var userName: String? = null

    @SerializedName("email")
    var email: String? = null

    /** SB balance */
    @SerializedName("swagbucks")
    var swagbucks: Int = 0

    @SerializedName("country_code")
    var countryCode: String? = null

    @SerializedName("logged_in")
    var loggedIn: Boolean = false

    @SerializedName("is_gdpr_member")
    var isGdprMember: Boolean = false

    @SerializedName("needs_gdpr_consent")
    var needsGdprConsent: Boolean = false

    /** Address of the avatar image */
    @SerializedName("profile")
    var profile: String? = null
}
