/*
 * Wraps user-related REST calls and keeps the signed-in user in UserSession and preferences. Each
 * fetch method builds an anonymous DataFetchCall tied to the caller's MutableLiveData, supplies
 * the request in createCallAsync and runs it with execute. Overrides of saveResult decide what is
 * stored. Login goes through saveUser, which records the token and member id and then calls
 * insert, while status refreshes go through update, which merges into the stored user before
 * calling insert. Session-bound calls send the stored cookies plus the token read from mAppPref.
 */
package com.teltelin.dailyscoop.model.repo

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.config.AppConfig
import com.teltelin.dailyscoop.model.UserSession
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.request.Authentication
import com.teltelin.dailyscoop.model.request.Registration
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.security.CountrySupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class UserRepository(private val apiServices: RestApi) : BaseRepository() {

    /**
     * The result is persisted only if the server reports status 200 and CountrySupport.check
     * accepts the returned country code against the stored global setting; otherwise saveUser is
     * skipped and nothing is written by this call.
     */
    fun executeLogIn(credentials: Authentication, loginResponse: MutableLiveData<ApiResponse<User>>) {
        object : DataFetchCall<User>(loginResponse) {
            override suspend fun createCallAsync(): Response<User> {
                val params = RequestParams.getLoginParams(credentials.email, credentials.password)
                return apiServices.logIn(appId, appVersion, params)
            }

            override suspend fun saveResult(result: User) {
                if (result.status == 200 && CountrySupport.check(mApiPref.prefGetGlobalSetting(), result.countryCode))
                    saveUser(result)
            }
        }.execute()
    }

    /**
     * There is no saveResult override here, so a sign-up response is not written to the session or
     * preferences by this repository.
     */
    fun executeSignUp(registration: Registration, signUpResponse: MutableLiveData<ApiResponse<User>>) {
        object : DataFetchCall<User>(signUpResponse) {
            override suspend fun createCallAsync(): Response<User> =
                apiServices.signUp(
                    appId, appVersion,
                    RequestParams.getSignUpParams(
                        registration.email, registration.password, registration.blackBox
                    )
                )
        }.execute()
    }

    fun getAdvertiser(advertiserResponse: MutableLiveData<ApiResponse<AdvertiserID>>) {
        object : DataFetchCall<AdvertiserID>(advertiserResponse) {
            override suspend fun createCallAsync(): Response<AdvertiserID> {
                return apiServices.checkAdvertiserId(appId, appVersion, RequestParams.getAdvertiserID())
            }
        }.execute()
    }

    /**
     * Sends the same request as getUserProfile, but without the freshness check or cache read; a
     * status 200 response is merged into the stored user through update.
     */
    fun getUserStatus(userStatusResponse: MutableLiveData<ApiResponse<User>>) {
        object : DataFetchCall<User>(userStatusResponse) {
            override suspend fun createCallAsync(): Response<User> {
                val cookie = mApiPref.prefGetCookies()
                return apiServices.userStatus(
                    cookie, appId, appVersion,
                    RequestParams.getUserStatusRequest(mAppPref.prefGetToken())
                )
            }

            override suspend fun saveResult(result: User) {
                if (result.status == 200) {
                    update(result)
                }
            }
        }.execute()
    }

    fun getUserProfile(userStatusResponse: MutableLiveData<ApiResponse<User>>) {
        object : DataFetchCall<User>(userStatusResponse) {
            override suspend fun createCallAsync(): Response<User> {
                val cookie = mApiPref.prefGetCookies()
                return apiServices.userStatus(
                    cookie, appId, appVersion,
                    RequestParams.getUserStatusRequest(mAppPref.prefGetToken())
                )
            }

            /**
             * Returns true once at least USER_STATUS_UPDATE_DELAY milliseconds have passed since
             * the stored timestamp. For example, with a stored stamp of 0, any current time at or
             * past the delay gives true. The stamp is written by saveUserUpdateTime, not by this
             * call.
             */
            override fun shouldFetchFromDB(): Boolean {
                val lastUpdateTime = mApiPref.prefGetLastUserStatusUpdateTimeStamp()
                val currentTime = System.currentTimeMillis()
                return currentTime - lastUpdateTime >= AppConfig.USER_STATUS_UPDATE_DELAY
            }

            /**
             * Returns the user last saved by insert, read on the main dispatcher; it can be null
             * when nothing has been stored yet.
             */
            override suspend fun loadFromDB() = withContext(Dispatchers.Main) {
                return@withContext mApiPref.prefGetUserData()
            }

            override suspend fun saveResult(result: User) {
                if (result.status == 200) {
                    update(result)
                }
            }
        }.execute()
    }

    /**
     * Local session data is cleared through mAppPref only when the logout response has status 200.
     */
    fun repoExecuteLogout(userStatusResponse: MutableLiveData<ApiResponse<GeneralResponse>>) {
        object : DataFetchCall<GeneralResponse>(userStatusResponse) {
            override suspend fun createCallAsync(): Response<GeneralResponse> {
                val cookie = mApiPref.prefGetCookies()
                return apiServices.logout(
                    cookie, appId, appVersion,
                    RequestParams.getUserStatusRequest(mAppPref.prefGetToken())
                )
            }

            override suspend fun saveResult(result: GeneralResponse) {
                if (result.status == 200) {
                    mAppPref.clearOnLogout()
                }
            }
        }.execute()
    }


    /**
     * UserSession.token and the token preference both need a non-null token. If it is null, the !!
     * throws after UserSession.user has already been set, and nothing reaches preferences.
     */
    fun saveUser(item: User) {
        UserSession.user = item
        UserSession.token = item.token!!
        mApiPref.prefSaveToken(item.token!!)
        mApiPref.prefSaveMemberId(item.memberId)
        insert(item)
    }

    /**
     * Keeps the in-memory session and the persisted copy in step; a null user is passed to both.
     */
    fun insert(user: User?) {
        UserSession.user = user
        mApiPref.prefSaveUserData(user)
    }

    /**
     * Merges into the stored user instead of replacing it. Member id, swagbucks and both GDPR
     * flags are overwritten, other stored fields such as the token stay as saved, and a fresh User
     * is used when none is stored.
     */
    fun update(updatedUser: User) {
        var user = mApiPref.prefGetUserData()
        if (user == null)
            user = User()

        user.memberId = updatedUser.memberId
        user.swagbucks = updatedUser.swagbucks
        user.isGdprMember = updatedUser.isGdprMember
        user.needsGdprConsent = updatedUser.needsGdprConsent

        // Keep an existing user name; only fill it in when missing
        if (TextUtils.isEmpty(user.userName))
            user.userName = updatedUser.userName

        insert(user)
    }

    fun saveUserUpdateTime(timestamp: Long) {
        mApiPref.prefSaveLastUserStatusUpdateTimestamp(timestamp)
    }

    fun getAidlUser(): String = mApiPref.getAidlUser()

    fun saveAidlUser(aidlUser: String) = mApiPref.prefSaveAidlUser(aidlUser)

    fun getMemberId(): String? = mApiPref.prefGetMemberId()

    fun getUserAgent(): String? = mApiPref.prefGetUserAgent()

    fun saveGdprDone() {
        mApiPref.prefSaveGdprDone(true)
    }

    // Resets the last traffic update timestamp
    fun saveFakeCallData() {
        mApiPref.prefSaveLastTrafficUpdateTimestamp(0L)
    }

}
