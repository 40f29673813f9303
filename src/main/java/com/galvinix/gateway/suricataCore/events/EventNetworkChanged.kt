package com.galvinix.gateway.suricataCore.events

import android.net.NetworkInfo

/**
 * Event payload wrapping an Android NetworkInfo, which is null when built without arguments.
 */
data class EventNetworkChanged(val networkInfo:NetworkInfo? = null)
