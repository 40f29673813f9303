package com.galvinix.gateway.suricataCore.network.model.response

/**
 * The signed-in user's registration in the lock cloud; callers only tell whether there is one.
 */
class RegisterUserInAssaResponse
