/*
 * Carries an optional Throwable; the default null means no error was passed.
 */
package com.galvinix.gateway.suricataCore.events

data class EventUpdateCameraDone(val error: Throwable? = null)
