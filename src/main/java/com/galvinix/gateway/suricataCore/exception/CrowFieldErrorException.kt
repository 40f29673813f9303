package com.galvinix.gateway.suricataCore.exception

import com.galvinix.gateway.suricataCore.network.model.response.eErrorField
import com.galvinix.gateway.suricataCore.util.concat

/**
 * This class represents an exception thrown when there are field errors.
 *
 * The error and detail of the exception are taken from the first entry of the map.
 *
 * @property fieldErrorsMap the map of field errors with their corresponding error messages
 * @constructor creates a new instance of CrowFieldErrorException
 * @param code the code of the field error
 * @param fieldErrorsMap the map of field errors with their corresponding error messages
 * @property code the code of the field error
 */

class CrowFieldErrorException(
  override var code: Int,
  val fieldErrorsMap: Map<eErrorField, List<String>>
) : CrowNetworkException(
  code,
  fieldErrorsMap.entries.first().key.name,
  concat(fieldErrorsMap.entries.first().value, "\n")
)
