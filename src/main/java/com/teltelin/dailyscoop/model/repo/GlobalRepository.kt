/*
 * Loads the global settings and checks captcha tokens, posting each answer into the LiveData the
 * caller hands in. Each method builds a one-off DataFetchCall and runs it with execute(). Its
 * createCallAsync makes the request. For settings, saveResult then writes the answer into the
 * preferences shared with other readers.
 */
package com.teltelin.dailyscoop.model.repo

import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.response.Global
import com.teltelin.dailyscoop.model.response.GlobalSettingsResponse
import com.teltelin.dailyscoop.security.captcha.CaptchaUtils
import com.teltelin.dailyscoop.security.captcha.TokenResponse
import retrofit2.Response

/**
 * Global settings, saved for the screens that read them later, and the captcha token check.
 */
class GlobalRepository(private val apiServices: RestApi) : BaseRepository() {

    companion object {
        /** The captcha service's token verification */
        val CAPTCHA_VERIFY_URL = ApmConstants.SERVER + "recaptcha/api/siteverify"
    }

    /**
     * Nothing is returned; the caller sees the answer only through the LiveData passed in.
     */
    fun getGlobalSettings(globalSettingsResponse: MutableLiveData<ApiResponse<GlobalSettingsResponse>>) {
        object : DataFetchCall<GlobalSettingsResponse>(globalSettingsResponse) {
            override suspend fun createCallAsync(): Response<GlobalSettingsResponse> {
                // The cookie is read anew on each call, so the latest saved session goes with the
                // request.
                val cookie = mApiPref.prefGetCookies()
                return apiServices.globalSettings(
                    cookie, appId, appVersion, RequestParams.getGlobalSettingsRequest()
                )
            }

            override suspend fun saveResult(result: GlobalSettingsResponse) {
                val global = result.message
                // Both checks must hold: a 200 with a null message saves nothing and leaves the
                // earlier saved settings in place.
                if (result.status == 200 && global != null) {
                    saveGlobalSettings(global)
                }
            }
        }.execute()
    }

    /**
     * Saves the settings and the traffic (IVT) values the traffic check reads: the traffic
     * setting, whether the check must run and, when it need not, the pass (grace).
     */
    private fun saveGlobalSettings(global: Global) {
        mApiPref.prefSaveGlobalSetting(global)
        mApiPref.prefSaveTrafficUrl(global.TRAFFICURL ?: "")
        // Only exactly 1 asks for the check; 0 (the default) or 2 both give false.
        val needsCheck = global.IVTCHECK == 1
        mApiPref.prefSaveNeedToCallFakeApi(needsCheck)
        // When the check is needed the saved pass is left as it was, not cleared.
        if (!needsCheck) {
            mApiPref.prefSaveTrafficS(true)
        }
        // The timestamp is written last, after every other setting is stored.
        mApiPref.prefSaveLastGlobalUpdateTimestamp(System.currentTimeMillis())
    }

    /**
     * Reads the preferences only; no request is made.
     */
    fun getSavedGlobalSettings(): Global = mApiPref.prefGetGlobalSetting()

    /**
     * A null token is sent as an empty string, and unlike the settings call no cookie or app id
     * goes with it.
     */
    fun verifyCaptchaToken(token: String?, tokenResponse: MutableLiveData<ApiResponse<TokenResponse>>) {
        object : DataFetchCall<TokenResponse>(tokenResponse) {
            override suspend fun createCallAsync(): Response<TokenResponse> =
                apiServices.verifyCaptchaToken(
                    CAPTCHA_VERIFY_URL, CaptchaUtils.getTokenVerificationRequest(token ?: "")
                )
        }.execute()
    }
}
