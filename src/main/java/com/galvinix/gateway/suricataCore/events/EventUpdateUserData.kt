package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.User

/**
 * Saves the signed-in user's profile.
 */
data class EventUpdateUserData(val user: User)
