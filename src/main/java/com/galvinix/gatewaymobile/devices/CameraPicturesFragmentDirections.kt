/*
 * Builds the argument-free navigation action that takes the camera pictures screen back to the
 * devices list.
 */
package com.galvinix.gatewaymobile.devices

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class CameraPicturesFragmentDirections private constructor() {
    companion object {
        fun actionCameraPicturesFragmentToDevicesFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cameraPicturesFragment_to_devicesFragment)
    }
}
