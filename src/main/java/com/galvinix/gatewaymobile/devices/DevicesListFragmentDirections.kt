/*
 * Gives the navigation action, with no arguments, from the device list to device info; the class
 * has no public constructor.
 */
package com.galvinix.gatewaymobile.devices

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class DevicesListFragmentDirections private constructor() {
    companion object {
        fun actionDevicesFragmentToDeviceInfoFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_devicesFragment_to_deviceInfoFragment)
    }
}
