/*
 * Groups an activity's request code, result code and nullable Intent into one value.
 */
package com.galvinix.gateway.suricataCore.events

import android.content.Intent

data class EventActivityResult(
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
)
