package com.galvinix.gateway.suricataCore.util

import android.content.Context
import android.net.ConnectivityManager
import com.galvinix.gateway.suricataCore.App

object NetworkUtil {
    /**
     * True while the device has a connected network; false also before the app has started.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = App.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
