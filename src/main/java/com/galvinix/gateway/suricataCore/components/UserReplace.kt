/*
 * Sets the given user as the repository's user, replacing any previous one.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.User

internal object UserReplace : (User) -> Unit {
    override fun invoke(it: User) {
        DataRepo.get().user = it
    }
}
