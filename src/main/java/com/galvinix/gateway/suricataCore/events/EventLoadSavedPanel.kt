package com.galvinix.gateway.suricataCore.events

/**
 * Event class with no fields, so every instance is equal in content but compares by identity.
 */
class EventLoadSavedPanel
