package com.galvinix.gateway.suricataCore.network.model.response

/**
 * Body of GET /iot/{panel_id}/{device_id}/nodes/; nothing reads its content yet.
 */
class IotDeviceNodes
