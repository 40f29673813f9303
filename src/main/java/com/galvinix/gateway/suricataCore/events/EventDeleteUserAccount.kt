/*
 * Wraps one non-null UserAccount; equality follows that account's own equals.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.UserAccount

data class EventDeleteUserAccount(val user: UserAccount)
