/*
 * Supplies the navigation action from the access request details screen back to the access request
 * list, passing no arguments.
 */
package com.galvinix.gatewaymobile.access_requests

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class AccessRequestDetailsFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections holds just the action ID, so navigating with it sends an empty
     * argument Bundle.
     */
    public fun actionAccessRequestFragmentToAccessRequestListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_accessRequestFragment_to_accessRequestListFragment)
  }
}
