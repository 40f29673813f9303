package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.LoginResponse

/**
 * Event payload for a login response, which defaults to null when it is omitted.
 */
data class EventLoginCompleted(val result: LoginResponse? = null)
