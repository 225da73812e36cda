package com.teltelin.dailyscoop.model.response

/**
 * Global settings (the message of GlobalSettingsResponse). The JSON names are the field names.
 * A Global built with no arguments stands for "nothing saved yet"; its timers then keep the
 * lengths the screens fall back to.
 */
data class Global(
    /** "0" when the installed version needs no update */
    var XXAPPUPDATE: String = "0",
    /** "1" runs the captcha before log-in and sign-up */
    var RECATCHASUPPORT: String? = null,
    /** Hours without touching the app after which an unrated ad stops the ads */
    var INACTIVITYTIMER: String = "2",
    /** Seconds of the rating and next-ad countdowns */
    var LIKEDISLIKETIMER: Int = 10,
    /** Title shown over the ad */
    var nCRAVEADTEXT: String? = null,
    /** 1 sends the X-Requested-With header with the ad page */
    var xRequestedWith_ENABLED: Int = 0,
    /** Country codes of the members who may use the app */
    var SUPPORTEDCOUNTRIES: ArrayList<String>? = null,
    /** The traffic (IVT) setting the check is made under (sent as its h) */
    var TRAFFICURL: String? = null,
    /** 1 when the traffic (IVT) check must run before ads */
    var IVTCHECK: Int = 0
)
