/*
 * Immutable value describing one trouble and whether it prevents arming.
 */
package com.galvinix.gatewaymobile.devices

data class Trouble(
    val name: String,
    val preventsArm: Boolean,
    val fixBy: String,
    val descriptionId: Int
)
