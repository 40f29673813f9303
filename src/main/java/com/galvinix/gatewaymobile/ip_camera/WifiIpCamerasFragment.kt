/*
 * Lists nearby access points whose SSID starts with "MAGPIE_", using a scan that the base list
 * fragment runs with a 10-second timeout. Each row shows the SSID and signal level. Tapping a row
 * opens the camera settings destination and passes the ScanResult as the "scanResult" argument.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.net.wifi.ScanResult
import android.os.Bundle

import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.components.ComponentWifi
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gatewaymobile.R

class WifiIpCamerasFragment : BaseListFragment<ScanResult>() {


    companion object {
        const val TAG = "WifiIpCamerasFragment"
    }

    override fun itemLayoutResId(): Int {
        return android.R.layout.simple_list_item_2
    }

    override fun layoutResId(): Int {
        return R.layout.content_list
    }


    override fun requestData() {
        // Must be assigned before super.requestData() so that the base scan uses this prefix.
        requestData = ComponentWifi.WifiScanRequestData(prefix = "MAGPIE_", timeout = 10_000)
        super.requestData()
    }


    override fun convertItemToView(helper: BaseViewHolder, item: ScanResult) {
        helper.setText(android.R.id.text1, "SSID: ${item.SSID}")
        helper.setText(android.R.id.text2, "Level: ${item.level}")
        helper.itemView.setOnClickListener {
            navController().navigate(
                    R.id.wifiCameraSettingsFragment,
                    Bundle()
                            .apply {
                                // This literal has the same value as
                                // WifiIotDeviceSettingsFragment.WIFI_SCAN_RESULT_OBJ_ARG, so it
                                // has to be kept in step with that constant by hand.
                                this.putParcelable("scanResult", item)
                            })
        }
    }

    override fun dataType(): DataType {
        return DataType.WifiNetworks
    }


}
