/*
 * Wraps an error string and an optional cause in an IOException, and message() returns only that
 * string.
 */
package com.galvinix.gateway.suricataCore.exception

import java.io.IOException

open class CrowBleException(
  var error: String,
  var e: Throwable? = null
) : IOException("error: $error ", e) {

  fun message(): String = error

}
