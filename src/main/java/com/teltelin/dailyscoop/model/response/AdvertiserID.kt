package com.teltelin.dailyscoop.model.response

/**
 * The email of the last log-in on this device's advertiser id; null or empty when there was none.
 */
class AdvertiserID : GeneralResponse() {
    var emailaddress: String? = null
}
