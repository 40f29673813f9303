/*
 * Wraps a device for a multi-type list adapter, using the ordinal of its device type enum as the
 * row type.
 */
package com.galvinix.gatewaymobile.devices

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice

class DeviceMultiItem(device: BaseDevice) : MultiItemEntity {
    val data: BaseDevice = device

    override fun getItemType() = data.deviceType.ordinal
}
