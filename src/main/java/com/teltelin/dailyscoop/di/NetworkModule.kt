/*
 * Registers the networking singletons in Koin: one OkHttpClient and one Gson, shared by two
 * Retrofit instances, one for each base address, and each Retrofit instance creates one API
 * interface. get() resolves the client and the Gson in parameter order, so both Retrofit builds
 * reuse the same objects.
 */
package com.teltelin.dailyscoop.di

import com.google.gson.Gson
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.model.remote.RestApi
import com.teltelin.dailyscoop.model.remote.RestConstants
import com.teltelin.dailyscoop.model.remote.TrafficApiServices
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

val networkModule: Module = module {
    // API_TIME_OUT is read as milliseconds and applied alike to connecting, reading and writing.
    single {
        OkHttpClient.Builder()
            .connectTimeout(RestConstants.API_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(RestConstants.API_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(RestConstants.API_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }
    single { Gson() }
    // The app's API and the traffic-check service live at different base addresses.
    single<RestApi> { retrofit(RestConstants.BASE_URL, get(), get()).create(RestApi::class.java) }
    single<TrafficApiServices> {
        retrofit(ApmConstants.BASE_URL_TRAFFIC, get(), get()).create(TrafficApiServices::class.java)
    }
}

/**
 * Gson is passed in so that the converter uses the shared instance.
 */
private fun retrofit(baseUrl: String, client: OkHttpClient, gson: Gson): Retrofit =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
