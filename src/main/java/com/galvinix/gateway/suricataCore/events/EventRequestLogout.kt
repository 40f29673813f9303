/*
 * Carries no data; a plain class, so instances compare by identity.
 */
package com.galvinix.gateway.suricataCore.events

class EventRequestLogout
