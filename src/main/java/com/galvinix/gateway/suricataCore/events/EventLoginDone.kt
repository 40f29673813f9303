package com.galvinix.gateway.suricataCore.events

import android.content.Intent

/**
 * Login outcome holding a required success flag plus an optional error and intent, both defaulting
 * to null.
 */
data class EventLoginDone(val success:Boolean, val error:Throwable? = null, val intent:Intent? = null)
