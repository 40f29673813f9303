package com.galvinix.gatewaymobile.devices

/**
 * Which behaviours the picture viewer gets. Every property is on unless turned off.
 */
class StylingOptions {

    enum class Property {
        HIDE_STATUS_BAR,
        SHOW_TRANSITION,
        SWIPE_TO_DISMISS,
        ZOOMING
    }

    private val enabledProperties = Property.values().toMutableSet()

    fun isPropertyEnabled(property: Property) = property in enabledProperties
}
