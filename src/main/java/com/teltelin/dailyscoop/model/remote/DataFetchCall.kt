package com.teltelin.dailyscoop.model.remote

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

/**
 * One request whose states reach the given LiveData on the main thread: LOADING at once, then
 * SUCCESS with the answer or ERROR.
 *
 * When shouldFetchFromDB() is true (the default) the call goes to the server on the IO dispatcher
 * and a successful answer is handed to saveResult before it is delivered. When it is false no
 * request is made and the stored copy from loadFromDB is delivered instead.
 *
 * A non-2xx answer is an ERROR whose message is "<code>: <reason>", e.g. "500: Internal Server
 * Error"; a body the converter cannot read keeps the converter's own message.
 */
abstract class DataFetchCall<ResultType>(private val responseLiveData: MutableLiveData<ApiResponse<ResultType>>) {

    abstract suspend fun createCallAsync(): Response<ResultType>

    open suspend fun saveResult(result: ResultType) {}

    open fun shouldFetchFromDB(): Boolean = true

    open suspend fun loadFromDB(): ResultType? = null

    fun execute() {
        setValue(ApiResponse.loading())
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            val result: ApiResponse<ResultType> = try {
                if (shouldFetchFromDB()) fetchFromNetwork() else ApiResponse.success(loadFromDB())
            } catch (e: Exception) {
                ApiResponse.error(e)
            }
            responseLiveData.value = result
        }
    }

    private suspend fun fetchFromNetwork(): ApiResponse<ResultType> = withContext(Dispatchers.IO) {
        val response = createCallAsync()
        if (!response.isSuccessful) {
            return@withContext ApiResponse.error<ResultType>(
                IOException("${response.code()}: ${reason(response)}")
            )
        }
        val body = response.body()
            ?: return@withContext ApiResponse.error<ResultType>(
                IOException("${response.code()}: empty response")
            )
        saveResult(body)
        ApiResponse.success(body)
    }

    private fun reason(response: Response<*>): String {
        val message = response.message()
        if (!message.isNullOrBlank()) return message
        return when (response.code()) {
            400 -> "Bad Request"
            401 -> "Unauthorized"
            403 -> "Forbidden"
            404 -> "Not Found"
            500 -> "Internal Server Error"
            502 -> "Bad Gateway"
            503 -> "Service Unavailable"
            else -> "HTTP error"
        }
    }

    private fun setValue(value: ApiResponse<ResultType>) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            responseLiveData.value = value
        } else {
            responseLiveData.postValue(value)
        }
    }
}
