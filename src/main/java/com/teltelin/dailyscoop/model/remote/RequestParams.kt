/*
 * Builds the parameter maps and signed request objects that the Retrofit calls in RestApi send.
 * Each builder returns a new HashMap or VideoSegment, so callers share no state with it. The only
 * shared inputs are the constants below and the DeviceUtils values, which are read at call time.
 * Signed requests join chosen values with AUTH in a fixed colon-separated order and store the
 * EncryptionUtils hash under "sig", so a value changed after hashing no longer matches its
 * signature.
 */
package com.teltelin.dailyscoop.model.remote

import com.teltelin.dailyscoop.model.response.AdFillData
import com.teltelin.dailyscoop.model.response.VideoSegment
import com.teltelin.dailyscoop.security.EncryptionUtils
import com.teltelin.dailyscoop.utils.DeviceUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.Random

object RequestParams {
    // Shared secret mixed into the request signatures
    private const val AUTH = "YOUR_SIGNATURE_SECRET"
    /**
     * APP_ID and APP_VERSION are sent by getGlobalSettingsRequest and are also hashed into every
     * segment signature, so changing either one changes each segment sig.
     */
    private const val APP_ID = 29
    private const val APP_VERSION = 18

    fun getLoginParams(email: String, password: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["emailAddress"] = email
        map["pswd"] = password
        map["persist"] = "on"
        map["showmeter"] = "1"
        map["returnusamp"] = "1"
        map["advertiserID"] = DeviceUtils.ADVERTISER_ID
        map["modelNumber"] = DeviceUtils.DEVICE_MODEL
        map["osVersion"] = DeviceUtils.DEVICE_OS_VERSION
        map["hasOffersId"] = ""
        map["extInfo"] = "true"
        // The signature input is email, secret and password in that order, and getSignUpParams
        // builds the same string, so reordering the parts in one builder makes its hash differ
        // from the other's.
        val base = "$email:$AUTH:$password"
        map["sig"] = EncryptionUtils.getHashMd5FromString(base)
        return map
    }

    fun getSignUpParams(email: String, password: String, blackBox: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["emailAddress"] = email
        map["pswd"] = password
        map["cmp"] = "1196"
        map["blackBox"] = blackBox
        map["hasOffersId"] = ""
        val base = "$email:$AUTH:$password"
        map["sig"] = EncryptionUtils.getHashMd5FromString(base)
        map["cxid"] = "Android.v1"
        return map
    }

    fun getUserStatusRequest(token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["token"] = token
        return map
    }

    fun getGlobalSettingsRequest(): Map<String, String> {
        val map = HashMap<String, String>()
        map["appversion"] = APP_VERSION.toString()
        map["appid"] = APP_ID.toString()
        return map
    }

    fun getVideoSegmentRequest(token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["token"] = token
        return map
    }

    fun getSegmentRequest(engagement: Int, memberId: String, list: List<AdFillData>): VideoSegment {
        val max = 9980
        // nextInt(9980) returns 0..9979, so ranNo falls in 20..9999 and adds two to four digits
        // after the six MMddyy digits.
        val ranNo = Random().nextInt(max) + 20
        val cxid = SimpleDateFormat("MMddyy", Locale.ENGLISH).format(Calendar.getInstance().time) + ranNo
        // toLong drops a leading zero from the month, so a cxid that starts with "0" becomes one
        // digit shorter. The signature below is built from this Long form, the same value passed
        // into VideoSegment.
        val cxidNumber = cxid.toLong()
        // Copies each AdFillData into an AdData by index and keeps the list order. An empty list
        // yields an empty array.
        val adData = Array(list.size) {
            VideoSegment.AdData(list[it].networkID, list[it].fills, list[it].unfills)
        }

        val videoSegment = VideoSegment(engagement, cxidNumber, adData)
        val base = "$memberId:$AUTH:$cxidNumber:$APP_ID:$APP_VERSION"
        videoSegment.sig = EncryptionUtils.getHashMd5FromString(base)
        return videoSegment
    }

    fun getDailyMeter(activate: Boolean, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["activate"] = activate.toString()
        map["token"] = token
        return map
    }
    fun getSwagbucksApp(token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["token"] = token
        return map
    }
    fun getAdvertiserID(): Map<String, String> {
        val map = HashMap<String, String>()
        map["advertiserID"] = DeviceUtils.ADVERTISER_ID
        // Unlike the other signatures, this one puts a fixed prefix before the advertiser ID and
        // places the secret last.
        val base = "22:${DeviceUtils.ADVERTISER_ID}:$AUTH"
        map["sig"] = EncryptionUtils.getHashMd5FromString(base)
        return map
    }
}
