/*
 * Result payload carrying the fetched access request, which may be null instead.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.AccessRequest

data class EventGetAssaAccessRequestDone(val accessRequest:AccessRequest?)
