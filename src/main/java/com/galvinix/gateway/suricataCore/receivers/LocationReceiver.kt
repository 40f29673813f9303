/*
 * Holds the location database base URL, overridable through the gateway.server system property.
 */
package com.galvinix.gateway.suricataCore.receivers

private const val TAG = "LocationReceiver"

val GALVINIX_LOCATION_DB_URL = System.getProperty("gateway.server", "https://location.alarmhub.example") + "/api/locations/"
