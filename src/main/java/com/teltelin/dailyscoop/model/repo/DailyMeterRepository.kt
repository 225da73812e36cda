/*
 * Fetches the daily goal meter through a DataFetchCall that posts to the caller's LiveData, and
 * reads or writes the winner and activate flags held in ApiPreference. Only createCallAsync is
 * overridden, so nothing from the meter response is saved and every call goes to the network.
 */
package com.teltelin.dailyscoop.model.repo

import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.response.DailyGoalMeter
import retrofit2.Response

/**
 * The drawer's daily goal meter and the flags kept beside it.
 */
class DailyMeterRepository(private val apiServices: RestApi) : BaseRepository() {

    fun getDailyGoalMeter(active: Boolean, dailyGoalMeter: MutableLiveData<ApiResponse<DailyGoalMeter>>) {
        object : DataFetchCall<DailyGoalMeter>(dailyGoalMeter) {
            override suspend fun createCallAsync(): Response<DailyGoalMeter> {
                val cookie = mApiPref.prefGetCookies()
                // active goes into the request built by RequestParams.getDailyMeter, together with
                // the stored token.
                return apiServices.dailyGoalMeter(
                    cookie, appId, appVersion,
                    RequestParams.getDailyMeter(active, mAppPref.prefGetToken())
                )
            }
        }.execute()
    }

    fun getIsWinner(): Boolean = mApiPref.prefGetIsWinner()

    fun getActivate(): Boolean = mApiPref.prefGetActivate()

    fun saveActivate(activate: Boolean) {
        mApiPref.prefSaveActivate(activate)
    }
}
