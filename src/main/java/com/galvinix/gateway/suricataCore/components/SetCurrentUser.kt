/*
 * Stores the given user on the DataRepo instance, where CurrentUser reads it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.User

object SetCurrentUser : (User) -> Unit {
    override fun invoke(user: User) {
        DataRepo.get().user = user
    }
}
