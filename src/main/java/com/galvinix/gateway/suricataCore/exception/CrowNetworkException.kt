/*
 * Wraps a code, an error and an optional detail in an IOException, and message() returns the
 * detail, or the error when the detail is null.
 */
package com.galvinix.gateway.suricataCore.exception

import java.io.IOException

open class CrowNetworkException(
  open var code: Int,
  var error: String,
  var detail: String?,
  var e: Throwable? = null
) : IOException("code: $code error: $error detail: $detail", e) {

  fun message() = detail ?: error

}
