/*
 * Declares the empty DeviceTroubles interface, which has no members.
 */
package com.galvinix.gateway.suricataCore.network.model.response

interface DeviceTroubles
