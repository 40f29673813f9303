package com.galvinix.gateway.suricataCore.receivers

private const val TAG = "LocationReceiver"

const val GALVINIX_LOCATION_DB_URL = "https://location.alarmhub.example/api/locations/"
