/*
 * Provides the single navigation action from the device info screen back to the devices list; it
 * carries no arguments.
 */
package com.galvinix.gatewaymobile.devices

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class DeviceInfoFragmentDirections private constructor() {
    companion object {
        fun actionDeviceInfoFragmentToDevicesFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_deviceInfoFragment_to_devicesFragment)
    }
}
