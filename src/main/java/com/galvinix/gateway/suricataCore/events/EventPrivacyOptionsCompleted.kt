/*
 * A marker class with no fields; instances carry no data and compare by identity.
 */
package com.galvinix.gateway.suricataCore.events

class EventPrivacyOptionsCompleted
