/*
 * Lists the eleven device kinds that the gateway code distinguishes.
 */
package com.galvinix.gateway.suricataCore.util

enum class DeviceType {
    OUTPUT, SIREN, LOCK, AC_PLUG, ZONE, KEYPAD, REPEATER, VOICE_BOX, PENDANT, ACCESS_TAG, EXTENDER
}
