/*
 * Flattens a server Devices object into one list of BaseDevice. Outputs come first, each tagged by
 * kind, then zones, keypads, extenders, repeaters and voiceboxes as they are, and finally pendants
 * and access tags built from panel users. Null groups are skipped, and each call builds a new
 * list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.AccessTag
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.model.response.Devices
import com.galvinix.gateway.suricataCore.network.model.response.Pendant
import com.galvinix.gateway.suricataCore.util.DeviceType

class DeviceListParser(val listToParse: Devices) {

    fun getDeviceList() : ArrayList<BaseDevice> {
        val deviceList: ArrayList<BaseDevice> =  arrayListOf()
        listToParse.outputs?.forEach {
            // The checks run in order, so an output that matches both isSiren and isLock becomes
            // SIREN, and anything else becomes AC_PLUG. This sets deviceType on the input objects
            // themselves.
            if(it.isSiren()) {
                it.deviceType = DeviceType.SIREN
                deviceList.add(it)
            } else if(it.isLock()) {
                it.deviceType = DeviceType.LOCK
                deviceList.add(it)
            } else {
                it.deviceType = DeviceType.AC_PLUG
                deviceList.add(it)
            }
        }
        listToParse.zones?.forEach {
            deviceList.add(it)
        }
        listToParse.keypads?.forEach {
            deviceList.add(it)
        }
        listToParse.extenders?.forEach {
            deviceList.add(it)
        }
        listToParse.repeaters?.forEach {
            deviceList.add(it)
        }
        listToParse.voiceboxes?.forEach {
            deviceList.add(it)
        }
        // One user can add a Pendant, an AccessTag, both, or nothing. A pendant needs pendantAllow
        // and a pendantId above zero. The user's name must be non-null whenever either device is
        // added, or the !! throws.
        listToParse.users?.forEach { panelUser ->
            if(panelUser.pendantAllow && panelUser.pendantId!! > 0) {
                deviceList.add(Pendant(panelUser.name!!, panelUser.pendantBatteryLow))
            }
            if(panelUser.isAccessTagUser) {
                deviceList.add(AccessTag(panelUser.name!!, panelUser.accessTagId!!))
            }
        }
        return deviceList
    }
}
