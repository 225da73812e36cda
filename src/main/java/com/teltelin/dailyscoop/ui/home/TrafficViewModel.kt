package com.teltelin.dailyscoop.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.teltelin.dailyscoop.model.local.preference.ApiPreference
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.DataFetchCall
import com.teltelin.dailyscoop.model.remote.TrafficApiServices
import com.teltelin.dailyscoop.model.response.TrafficValidateResponse
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import org.koin.core.inject

/**
 * The traffic (IVT) check: a request for a check page, then the validation of the visit. Both
 * calls send the saved user agent, the traffic setting from the global settings as `h` and the
 * member id as `u`. The pass flag (TRAFFIC_S) is what lets the ads play: a validation saves it
 * from the score, and [saveTrafficS] gives it when no check can be made.
 */
class TrafficViewModel : BaseViewModel() {

    private val trafficApiServices: TrafficApiServices by inject()
    private val apiPreference: ApiPreference by inject()

    private val trafficResponse = MutableLiveData<ApiResponse<TrafficValidateResponse>>()
    private val validateResponse = MutableLiveData<ApiResponse<TrafficValidateResponse>>()

    fun setTrafficRequest() {
        object : DataFetchCall<TrafficValidateResponse>(trafficResponse) {
            override suspend fun createCallAsync() =
                trafficApiServices.trafficRequest(getUserAgent(), apiPreference.prefGetTrafficUrl(), getMemberId())
        }.execute()
    }

    fun setValidateRequest() {
        object : DataFetchCall<TrafficValidateResponse>(validateResponse) {
            override suspend fun createCallAsync() =
                trafficApiServices.verifyTrafficRequest(getUserAgent(), apiPreference.prefGetTrafficUrl(), getMemberId())

            override suspend fun saveResult(result: TrafficValidateResponse) {
                // Only a pass (1) lets the ads play; incomplete (-1) and fail do not.
                saveTrafficS(result.s == 1)
            }
        }.execute()
    }

    fun getTrafficResponse(): LiveData<ApiResponse<TrafficValidateResponse>> = trafficResponse

    fun getValidateResponse(): LiveData<ApiResponse<TrafficValidateResponse>> = validateResponse

    /**
     * The check page's address from the last answer to [setTrafficRequest], or null.
     */
    fun getTrafficRequestURL(): String? = trafficResponse.value?.data?.url

    /**
     * Gives the pass without a check (grace).
     */
    fun saveTrafficS() = saveTrafficS(true)

    fun getTrafficSValue(): Boolean = apiPreference.prefGetTrafficS()

    fun getNeedToCallFakeApi(): Boolean = apiPreference.prefGetNeedToCallFakeApi()

    private fun saveTrafficS(pass: Boolean) {
        apiPreference.prefSaveTrafficS(pass)
        apiPreference.prefSaveLastTrafficUpdateTimestamp(System.currentTimeMillis())
    }
}
