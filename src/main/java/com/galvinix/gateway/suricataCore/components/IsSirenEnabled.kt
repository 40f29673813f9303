/*
 * Reports the siren-enabled flag read from the boolean Prefs entry.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.persistence.Prefs

object IsSirenEnabled : () -> Boolean {
    override fun invoke(): Boolean = Prefs.Bool.IS_SIREN_ENABLED.get()
}
