package com.teltelin.dailyscoop.model.local.preference

import com.teltelin.dailyscoop.model.remote.ReflectionUtil
import com.teltelin.dailyscoop.model.response.Global
import com.teltelin.dailyscoop.model.response.User

open class ApiPreference : PreferenceHelper() {
    /**
     * Taken once at construction, so Koin must already be started before this class is created.
     */
    private val rootScope = getKoin()._scopeRegistry.rootScope

    /**
     * Resolved on first use of user or global data, not when the preference object is built.
     */
    private val reflectionUtil: ReflectionUtil by lazy { rootScope.get() }

    /**
     * Save user token
     * @param token user token
     */
    fun prefSaveToken(token: String) {
        // Read back through AppPreference.prefGetToken, which uses the same TOKEN key.
        save(TOKEN, token)
    }

    /**
     * save base channel
     * @param baseChannel
     */
    fun prefSaveBaseChannel(baseChannel: String) {
        save(BASE_CHANNEL, baseChannel)
    }

    /**
     * get base channel
     * @return
     */
    fun prefGetBaseChannel(): String {
        // A missing value comes back as an empty string, never null.
        return string(BASE_CHANNEL) ?: ""
    }

    /**
     * save last global update timestamp
     * @param currTimeInMillis
     */
    fun prefSaveLastGlobalUpdateTimestamp(currTimeInMillis: Long) {
        save(LAST_GLOBAL_UPDATE_TIMESTAMP, currTimeInMillis)
    }

    /**
     * get last global update timestamp
     * @return
     */
    fun prefGetLastGlobalUpdateTimeStamp(): Long {
        return longValue(LAST_GLOBAL_UPDATE_TIMESTAMP)
    }

    /**
     * save preference for rate app
     * @param rateApp
     */
    fun prefSaveRateApp(rateApp: Boolean) {
        save(RATE_APP, rateApp)
    }

    /**
     * get rate app preference value
     * @return
     */
    fun prefGetRateApp(): Boolean {
        return bool(RATE_APP)
    }

    /**
     * save rate app date
     * @param rateAppDate date of rate app
     */
    fun prefSaveRateAppDate(rateAppDate: String) {
        save(RATE_APP_DATE, rateAppDate)
    }

    /**
     * get rate app date
     * @return
     */
    fun prefGetRateAppDate(): String {
        return string(RATE_APP_DATE) ?: ""
    }

    /**
     * save rate app sb count in preference
     * @param rateAppSb rate app sb count
     */
    fun prefSaveRateAppSBCount(rateAppSb: Int) {
        save(RATE_APP_SB_COUNT, rateAppSb)
    }

    /**
     * get rate app sb count from preference
     * @return rate app sb count
     */
    fun prefGetRateAppSBCount(): Int {
        return intValue(RATE_APP_SB_COUNT)
    }

    /**
     * save memberid
     * @param memId
     */
    fun prefSaveMemberId(memId: String) {
        // Member id is stored encrypted, so it must be read only through stringDecrypted.
        saveEncryptData(MEMBER_ID, memId)
    }

    /**
     * get MEMBER_ID
     * @return
     */
    fun prefGetMemberId(): String {
        return stringDecrypted(MEMBER_ID)
    }

    /**
     * save email
     * @param email
     */
    fun prefSaveEmail(email: String) {
        saveEncryptData(EMAIL, email)
    }

    /**
     * get email
     * @return
     */
    fun prefGetEmail(): String {
        return stringDecrypted(EMAIL)
    }

    /**
     * save password
     * @param pass
     */
    fun prefSavePassword(pass: String) {
        // The key is the literal "password"; saving and reading must keep the same string.
        saveEncryptData("password", pass)
    }

    /**
     * get password
     * @return
     */
    fun prefGetPassword(): String {
        return stringDecrypted("password")
    }

    /**
     * save traffic url
     * @param url
     */
    fun prefSaveTrafficUrl(url: String) {
        save(TRAFFIC_URL, url)
    }

    /**
     * get traffic url
     * @return
     */
    fun prefGetTrafficUrl(): String {
        return string(TRAFFIC_URL) ?: ""
    }

    /**
     * set calling fake IVT API Preference value
     * @param ivtCheck
     */
    fun prefSaveNeedToCallFakeApi(ivtCheck: Boolean) {
        save(NEED_TO_CALL_FAKE_API, ivtCheck)
    }

    /**
     * get calling fake IVT API Preference value
     * @return flag for calling fake IVT API
     */
    fun prefGetNeedToCallFakeApi(): Boolean {
        return bool(NEED_TO_CALL_FAKE_API)
    }

    /**
     * save traffic status in app
     * @param trafficStatus
     */
    fun prefSaveTrafficS(trafficStatus: Boolean) {
        save(TRAFFIC_S, trafficStatus)
    }

    /**
     * get traffic value
     * @return
     */
    fun prefGetTrafficS(): Boolean {
        return bool(TRAFFIC_S)
    }

    /**
     * save last traffic update timestamp
     * @param currTimeInMillis
     */
    fun prefSaveLastTrafficUpdateTimestamp(currTimeInMillis: Long) {
        save(LAST_TRAFFIC_UPDATE_TIMESTAMP, currTimeInMillis)
    }

    /**
     * get last traffic status timestamp
     * @return
     */
    fun prefGetLastTrafficUpdateTimestamp(): Long {
        return longValue(LAST_TRAFFIC_UPDATE_TIMESTAMP)
    }

    /**
     * save last user status update timestamp
     * @param timeInMillis
     */
    fun prefSaveLastUserStatusUpdateTimestamp(timeInMillis: Long) {
        save(LAST_USER_STATUS_UPDATE_TIMESTAMP, timeInMillis)
    }

    /**
     * get last user status update stamp
     * @return
     */
    fun prefGetLastUserStatusUpdateTimeStamp(): Long {
        return longValue(LAST_USER_STATUS_UPDATE_TIMESTAMP)
    }

    /**
     * save user data, or clear it when user is null
     * @param user
     */
    fun prefSaveUserData(user: User?) {
        if (user != null) {
            // The user is turned into JSON by reflectionUtil, then encrypted before storing.
            saveEncryptData(USER_DATA, reflectionUtil.gsonFromClass(user))
            return
        }
        // A null user does not remove the key; an encrypted empty string is stored instead.
        saveEncryptData(USER_DATA, "")
    }

    /**
     * get user data
     * @return
     */
    fun prefGetUserData(): User {
        // After a null save, the decrypted value is an empty string, and that is what gets parsed.
        return reflectionUtil.gsonToClass(stringDecrypted(USER_DATA), User::class.java)
    }

    /**
     * save global setting data
     * @param setting
     */
    fun prefSaveGlobalSetting(setting: Global) {
        // Global settings are stored as plain JSON, unlike user data, which is encrypted.
        save(GLOBAL_DATA, reflectionUtil.gsonFromClass(setting))
    }

    /**
     * get global setting data
     * @return
     */
    fun prefGetGlobalSetting(): Global {
        // A missing entry is handed to the parser as an empty string.
        return reflectionUtil.gsonToClass(string(GLOBAL_DATA) ?: "", Global::class.java)
    }

    /**
     * get user agent from preference
     * @return user agent
     */
    fun prefGetUserAgent(): String? {
        // Unlike the other string getters, this returns null when nothing was saved, so callers
        // can tell unset from empty.
        return string(USER_AGENT)
    }

    /**
     * save user agent in preference
     * @param userAgent user agent
     */
    fun prefSaveUserAgent(userAgent: String) {
        save(USER_AGENT, userAgent)
    }
    /**
     * Cookies are kept unencrypted, under their own key.
     */
    fun prefGetCookies() = string(COOKIES)

    fun prefSaveCookies(cookies: String) = save(COOKIES, cookies)

    /**
     * Get ACTIVATE
     * @return value
     */
    fun prefGetActivate(): Boolean {
        return bool(ACTIVATE)
    }

    /**
     * Save ACTIVATE
     * @param activate value
     */
    fun prefSaveActivate(activate: Boolean) {
        save(ACTIVATE, activate)
    }

    /**
     * Get IS_WINNER
     * @return value
     */
    fun prefGetIsWinner(): Boolean {
        return bool(IS_WINNER)
    }

    /**
     * Save IS_WINNER
     * @param isWinner value
     */
    fun saveIsWinner(isWinner: Boolean) {
        save(IS_WINNER, isWinner)
    }

    /**
     * get APP_INTRACT_TIME
     * @return value
     */
    fun prefGetLastAppIntractTime(): Long {
        return longValue(APP_INTRACT_TIME)
    }

    /**
     * save APP_INTRACT_TIME
     * @param time value
     */
    fun prefSaveLastAppIntractTime(time: Long) {
        // Same APP_INTRACT_TIME key that AppPreference.saveAppIntractTime writes, so the last
        // writer wins.
        save(APP_INTRACT_TIME, time)
    }

    /**
     * get AIDL_USER
     * @return value
     */
    fun getAidlUser(): String {
        // Stored encrypted by prefSaveAidlUser, so it is read back decrypted.
        return stringDecrypted(AIDL_USER)
    }

    /**
     * save AIDL_USER
     * @param aidlUser value
     */
    fun prefSaveAidlUser(aidlUser: String) {
        saveEncryptData(AIDL_USER, aidlUser)
    }

    /**
     * get IS_GDPR_DONE
     * @return value
     */
    fun prefGetGdprDone(): Boolean {
        return bool(IS_GDPR_DONE)
    }

    /**
     * save IS_GDPR_DONE
     * @param gdprDone value
     */
    fun prefSaveGdprDone(gdprDone: Boolean) {
        save(IS_GDPR_DONE, gdprDone)
    }
}
