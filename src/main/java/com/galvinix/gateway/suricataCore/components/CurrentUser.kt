/*
 * Returns the user held by the DataRepo instance, which may be null.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.User

object CurrentUser : () -> User? {
    override fun invoke(): User? = DataRepo.get().user
}
