/*
 * Plain class with no fields, so instances compare by identity, not by value.
 */
package com.galvinix.gateway.suricataCore.events

class EventTryAutoLogin
