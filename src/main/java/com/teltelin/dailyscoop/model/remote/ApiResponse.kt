package com.teltelin.dailyscoop.model.remote

/**
 * State of one request as the LiveData of a DataFetchCall carries it: LOADING, then SUCCESS with
 * the answer or ERROR with what went wrong.
 */
data class ApiResponse<T>(val status: Status, val data: T?, val error: Throwable?) {

    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        fun <T> loading(data: T? = null): ApiResponse<T> = ApiResponse(Status.LOADING, data, null)

        fun <T> success(data: T?): ApiResponse<T> = ApiResponse(Status.SUCCESS, data, null)

        fun <T> error(error: Throwable?, data: T? = null): ApiResponse<T> =
            ApiResponse(Status.ERROR, data, error)
    }
}
