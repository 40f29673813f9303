package com.galvinix.gateway.suricataCore.events

/**
 * The panel refused the user code given with a change.
 */
class EventWrongUserCodeSupplied
