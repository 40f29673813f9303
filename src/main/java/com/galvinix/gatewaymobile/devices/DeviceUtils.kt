package com.galvinix.gatewaymobile.devices

import com.galvinix.gatewaymobile.R

// Known device trouble keys with whether they prevent arming, who fixes them and their description
var troubleTypeMap: HashMap<String, Trouble> = hashMapOf(
    "tamper_alarm" to Trouble(
        "tamper_alarm",
        true,
        "support",
        R.string.lid_open
    ),
    "supervision_alarm" to Trouble(
        "supervision_alarm",
        true,
        "support",
        R.string.connection_to_device_lost
    ),
    "monitor_alarm" to Trouble(
        "monitor_alarm",
        false,
        "support",
        R.string.connection_to_device_lost
    ),
    "zone_24H_alarm" to Trouble(
        "zone_24H_alarm",
        false,
        "user",
        R.string.alarm_triggered
    ),
    "sensor_watch_alarm" to Trouble(
        "sensor_watch_alarm",
        false,
        "user",
        R.string.alarm_triggered
    ),
    "open" to Trouble(
        "open",
        true,
        "user",
        R.string.device_is_open
    ),
    "missing" to Trouble(
        "missing",
        false,
        "support",
        R.string.connection_to_device_lost
    ),
    "ac_fail" to Trouble(
        "ac_fail",
        false,
        "user",
        R.string.power_failer
    ),
    "active" to Trouble(
        "active",
        false,
        "support",
        R.string.device_disabled
    ),
    "battery_low" to Trouble(
        "battery_low",
        false,
        "support",
        R.string.low_battery
    ),
    "pendant_battery_low" to Trouble(
        "pendant_battery_low",
        false,
        "support",
        R.string.low_battery
    )
)
