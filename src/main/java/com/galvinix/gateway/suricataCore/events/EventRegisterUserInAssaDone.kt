/*
 * Wraps a nullable RegisterUserInAssaResponse, so receivers must handle a missing response.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.RegisterUserInAssaResponse

data class EventRegisterUserInAssaDone(val response: RegisterUserInAssaResponse?)
