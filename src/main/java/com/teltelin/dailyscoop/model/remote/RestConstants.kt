/*
 * Holds the endpoint paths and the timeout for RestApi and TrafficApiServices. Most paths are the
 * shared "?cmd=apm-" prefix followed by a command number.
 */
package com.teltelin.dailyscoop.model.remote

import com.teltelin.dailyscoop.config.ApmConstants

object RestConstants {
    private const val BASE_PARAMS = "?cmd=apm-"
    val BASE_URL = ApmConstants.BASE_URL_API
    const val LOGIN_API = BASE_PARAMS + "1"
    const val REGISTER_API = BASE_PARAMS + "4"
    const val USER_STATUS_API = BASE_PARAMS + "3"
    const val GLOBAL_SETTINGS_API = BASE_PARAMS + "15"
    const val DAILY_GOAL_METER = BASE_PARAMS + "28"
    const val VIDEO_SEGMENT_NEW_API = BASE_PARAMS + "56"
    const val SWAGBUCKS_APPS = BASE_PARAMS + "53"
    const val CHECK_ADVERTISER_ID = BASE_PARAMS + "72"
    /**
     * The trailing "?" lets Retrofit append the h and u query values from TrafficApiServices.
     */
    const val GET_TRAFFIC_REQ = "getReqSc?"
    const val VERIFY_TRAFFIC_REQ = "getScores?"
    const val LOGOUT_API = BASE_PARAMS + "2"

    const val API_TIME_OUT = 30000
}
