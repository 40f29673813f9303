/*
 * Navigation helper giving the argument-free action from the access request list to the single
 * request screen.
 */
package com.galvinix.gatewaymobile.access_requests

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.galvinix.gatewaymobile.R

class AccessRequestListFragmentDirections private constructor() {
    companion object {
        fun actionAccessRequestListFragmentToAccessRequestFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_accessRequestListFragment_to_accessRequestFragment)
    }
}
