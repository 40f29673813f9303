/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.galvinix.gateway.suricataCore.network.model.request;

public class LongLat_$$ExternalSynthetic0 {}
