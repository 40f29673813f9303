/*
 * Event payload holding the string id of an access request to fetch.
 */
package com.galvinix.gateway.suricataCore.events

data class EventGetAssaAccessRequest(val accessRequestId:String)
