/*
 * Supplies the argument-free navigation action from the user details screen back to the users
 * list; the class itself cannot be instantiated.
 */
package com.galvinix.gatewaymobile.users

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galvinix.gatewaymobile.R

class UserDetailsFragmentDirections private constructor() {
    companion object {
        fun actionUserDetailsFragmentToUsersFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_userDetailsFragment_to_usersFragment)
    }
}
