/*
 * Supplies the argument-free navigation action from the users list to the user details screen; the
 * class itself cannot be instantiated.
 */
package com.galvinix.gatewaymobile.users

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class UsersListFragmentDirections private constructor() {
    companion object {
        fun actionUsersFragmentToUserDetailsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_usersFragment_to_userDetailsFragment)
    }
}
