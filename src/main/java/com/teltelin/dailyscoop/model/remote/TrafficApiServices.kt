/*
 * Declares two GET calls that each send a User-Agent header plus the h and u query values and
 * parse the reply as TrafficValidateResponse. Retrofit omits any of these three arguments that is
 * null.
 */
package com.teltelin.dailyscoop.model.remote

import com.teltelin.dailyscoop.model.remote.RestConstants.GET_TRAFFIC_REQ
import com.teltelin.dailyscoop.model.remote.RestConstants.VERIFY_TRAFFIC_REQ
import com.teltelin.dailyscoop.model.response.TrafficValidateResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TrafficApiServices {
    @GET(GET_TRAFFIC_REQ)
    suspend fun trafficRequest(
        @Header("User-Agent") userAgent: String?,
        @Query("h") h: String?, @Query("u") u: String?
    ): Response<TrafficValidateResponse>

    @GET(VERIFY_TRAFFIC_REQ)
    suspend fun verifyTrafficRequest(
        @Header("User-Agent") userAgent: String?,
        @Query("h") h: String?, @Query("u") u: String?
    ): Response<TrafficValidateResponse>
}
