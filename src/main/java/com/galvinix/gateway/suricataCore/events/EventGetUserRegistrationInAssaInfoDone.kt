package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.RegisterUserInAssaResponse

/**
 * Result payload carrying the user registration response, which may be null instead.
 */
data class EventGetUserRegistrationInAssaInfoDone(val response:RegisterUserInAssaResponse?)
