package com.galvinix.gateway.suricataCore.network.model.request

/**
 * Toggle is a special case of UpdateIotDeviceRequestBody, it always uses the "switch"
 * node and the "on" property
 * */
class ToggleSmartPlugRequest(var state: Boolean): UpdateIotDeviceRequestBody(
    "switch",
    "on",
    state.toString().lowercase(),
)
