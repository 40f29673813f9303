/*
 * Wraps a mutable string-to-string HashMap field; the empty body adds nothing.
 */
package com.galvinix.gateway.suricataCore.events

import java.util.HashMap

data class EventRequestIotInfoDone(
    var res: HashMap<String, String>
) {


}
