/*
 * Callback told when full-screen mode turns on or off.
 */
package com.galvinix.gatewaymobile.ip_camera

interface FullScreenSwitch {

    fun onFullScreenModeChanged(fullScreen: Boolean)

}
