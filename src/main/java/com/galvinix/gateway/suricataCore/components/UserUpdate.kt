/*
 * Stores the given user in the repository, the same assignment UserReplace makes.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.User

internal object UserUpdate : (User) -> Unit {
    override fun invoke(it: User) {
        DataRepo.get().user = it
    }
}
