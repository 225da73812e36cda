/*
 * Fetches the app list shown in the drawer with one DataFetchCall that posts into the caller's
 * LiveData. The request carries the saved cookie, the inherited appId and appVersion, and the
 * stored app token.
 */
package com.teltelin.dailyscoop.model.repo

import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.response.SwagbucksAppsList
import retrofit2.Response

/**
 * The maker's other apps, listed in the drawer.
 */
class SwagbucksAppRepository(private val apiServices: RestApi) : BaseRepository() {

    /**
     * No saveResult is overridden, so the list is not stored.
     */
    fun getSwagbucksApps(swagbucksApps: MutableLiveData<ApiResponse<SwagbucksAppsList>>) {
        object : DataFetchCall<SwagbucksAppsList>(swagbucksApps) {
            override suspend fun createCallAsync(): Response<SwagbucksAppsList> {
                val cookie = mApiPref.prefGetCookies()
                return apiServices.swagbucksApp(
                    cookie, appId, appVersion,
                    RequestParams.getSwagbucksApp(mAppPref.prefGetToken())
                )
            }
        }.execute()
    }
}
