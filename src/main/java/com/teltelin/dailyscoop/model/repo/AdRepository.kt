/*
 * Sends an ad segment's rating to the server through a DataFetchCall and exposes two stored values
 * from ApiPreference. videoSegment posts LOADING and then the result to the caller's LiveData,
 * saving the winner flag before delivery when the status is 200.
 */
package com.teltelin.dailyscoop.model.repo

import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.RequestParams
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.response.VideoSegment
import com.teltelin.dailyscoop.model.response.VideoSegmentResponse
import retrofit2.Response

/**
 * Reports the rating of an ad flow (video segment) and reads what the feedback screens need.
 */
class AdRepository(private val apiServices: RestApi) : BaseRepository() {

    fun videoSegment(segment: VideoSegment?, videoSegmentResponse: MutableLiveData<ApiResponse<VideoSegmentResponse>>) {
        object : DataFetchCall<VideoSegmentResponse>(videoSegmentResponse) {
            override suspend fun createCallAsync(): Response<VideoSegmentResponse> {
                // Cookies and token are read inside createCallAsync, on the IO dispatcher, so each
                // execution uses the values stored at that moment.
                val cookie = mApiPref.prefGetCookies()
                return apiServices.videoSegment(
                    cookie, appId, appVersion,
                    RequestParams.getVideoSegmentRequest(mAppPref.prefGetToken()), segment
                )
            }

            override suspend fun saveResult(result: VideoSegmentResponse) {
                // The winner flag goes with the next ad request.
                if (result.status == 200) {
                    // A status other than 200 leaves the stored flag unchanged, but the response
                    // is still delivered as SUCCESS.
                    mApiPref.saveIsWinner(result.isIs_winner)
                }
            }
        }.execute()
    }

    fun getAppIntractTime(): Long = mApiPref.prefGetLastAppIntractTime()

    fun getMemberId(): String = mApiPref.prefGetMemberId()
}
