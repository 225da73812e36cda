package com.teltelin.dailyscoop.utils

import android.content.Context
import android.net.ConnectivityManager

object ConnectionUtils {

    private fun activeNetwork(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo

    /**
     * True when the active network is connected.
     */
    @Suppress("DEPRECATION")
    fun isNetWorkAvailable(context: Context): Boolean = activeNetwork(context)?.isConnected == true

    /**
     * True when the active, connected network is mobile data.
     */
    @Suppress("DEPRECATION")
    fun isConnectedMobile(context: Context): Boolean {
        val info = activeNetwork(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }
}
