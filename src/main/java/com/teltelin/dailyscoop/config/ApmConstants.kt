package com.teltelin.dailyscoop.config

object ApmConstants {
    /**
     * The one server setting: every address below derives from it. The system property
     * "dailyscoop.server" overrides the loopback default.
     */
    @JvmField
    val SERVER: String = System.getProperty("dailyscoop.server") ?: "http://127.0.0.1:18080/"

    @JvmField
    val BASE_URL_API = SERVER + "api/"
    @JvmField
    val BASE_URL_TRAFFIC = SERVER + "traffic/"

    private val WEB = SERVER + "web/"

    @JvmField
    val FORGOT_PASSWORD_URL = WEB + "forgot-password"
    /**
     * Signs the member in on the web with the token; callers append "&mc=<token>&url=<page>".
     */
    @JvmField
    val TOKEN_REDIRECT_URL = WEB + "token-redirect?src=app"
    /**
     * Consent page; callers append the encoded address to return to.
     */
    @JvmField
    val GDPR_URL = WEB + "gdpr?returnUrl="

    @JvmField
    val LEDGER_URL = WEB + "ledger"
    @JvmField
    val REWARDS_URL = WEB + "rewards"
    @JvmField
    val REFER_FRIEND_URL = WEB + "refer-friend"
    @JvmField
    val TERMS_URL = WEB + "terms"
    @JvmField
    val PRIVACY_POLICY_URL = WEB + "privacy-policy"
    @JvmField
    val COLLECTION_INFO_URL = WEB + "collection"
    @JvmField
    val DO_NOT_SELL_URL = WEB + "do-not-sell"
    @JvmField
    val FINANCIAL_INCENTIVES_URL = WEB + "incentives"
    @JvmField
    val ACCESSIBILITY_POLICY_URL = WEB + "accessibility"
    @JvmField
    val HELP_URL = WEB + "help"
}
