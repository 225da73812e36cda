package com.teltelin.dailyscoop.utils

import android.content.Context
import android.os.Build
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import org.koin.core.KoinComponent
import org.koin.core.get
import java.net.URLEncoder
import java.util.UUID

object DeviceUtils : KoinComponent {

    /**
     * This install's advertiser id: the saved one, or a new UUID saved on first use.
     */
    val ADVERTISER_ID: String
        get() = advertiserId()

    var DEVICE_MODEL: String = Build.MODEL ?: ""
        private set
    var DEVICE_OS_VERSION: String = Build.VERSION.RELEASE ?: ""
        private set

    /**
     * Reads the device's model and OS version and makes sure an advertiser id is saved.
     */
    fun updateDeviceDetails(context: Context) {
        DEVICE_MODEL = listOfNotNull(Build.MANUFACTURER, Build.MODEL).joinToString(" ").trim()
        DEVICE_OS_VERSION = Build.VERSION.RELEASE ?: ""
        advertiserId()
    }

    private fun advertiserId(): String {
        val preference: AppPreference = get()
        return preference.prefGetAdvertiserId().ifEmpty {
            UUID.randomUUID().toString().also { preference.prefSaveAdvertiserId(it) }
        }
    }

    /**
     * URL-encodes the value as UTF-8.
     */
    fun encodedString(value: String): String = URLEncoder.encode(value, "UTF-8")
}
