/*
 * Plain class with no state; since it is not a data class, instances compare by reference.
 */
package com.galvinix.gateway.suricataCore.events

class EventAppStartUp
