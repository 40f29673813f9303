/*
 * Handles event-bus requests to discover iThink devices, list the Wi-Fi networks a device sees,
 * and bind a device to cloud credentials and a network. Each handler runs on the main thread,
 * passes its work to asyncOnWifiOnly, and reports results by posting events, all using AES_KEY.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBind
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBindDone
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceWifiList
import com.galvinix.gateway.suricataCore.services.IThinkDeviceRequest
import com.galvinix.gateway.suricataCore.services.IThinkDiscovery
import com.galvinix.gateway.suricataCore.util.asyncOnWifiOnly
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class ComponentIThinkProtocol : Component() {
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestData) {
        asyncOnWifiOnly {
            // Other request types reach this handler but are ignored.
            if (event.type == DataType.IThinkDeviceInfo) {
                IThinkDiscovery(AES_KEY).discover {
                    // Each result handed to the discovery callback is posted as its own
                    // EventReceivedData.
                    post(EventReceivedData(DataType.IThinkDeviceInfo, it))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestIThinkDeviceWifiList) {
        asyncOnWifiOnly {
            IThinkDeviceRequest(AES_KEY).send(event.device, "listwifi", success = {
                val json = JSONObject(it)
                if (json.has("wifi")) {
                    val devices = arrayListOf<String>().also {
                        val array = json.getJSONArray("wifi")
                        val count = array.length()
                        // Needed because the loop reads index 0 before testing the bound, so an
                        // empty array would throw.
                        if (count > 0) {
                            var i = 0
                            while (true) {
                                // optString gives an empty string for a missing ssid, so those are
                                // skipped too; with three entries i runs 0, 1, 2 and stops at 3.
                                array.getJSONObject(i++).optString("ssid").let { ssid ->
                                    if (ssid.isNotEmpty()) it.add(ssid)
                                }
                                if (i >= count) break
                            }
                        }
                    }
                    post(EventReceivedData(DataType.IThinkDeviceVisibleWifiList, devices))
                } else {
                    // A reply without a wifi key is reported as an error carrying the raw reply
                    // text.
                    post(EventReceivedData(DataType.IThinkDeviceVisibleWifiList, Exception(it)))
                }
            }, failure = {
                post(EventReceivedData(DataType.IThinkDeviceVisibleWifiList, Exception(it)))
            })
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestIThinkDeviceBind) {
        asyncOnWifiOnly {
            // Builds the payload by string concatenation with each value escaped; a null field
            // becomes the text null inside quotes because of toString.
            IThinkDeviceRequest(AES_KEY).send(event.device, "bindDevice", "{\"cloud_keys\":{\"message\":\"API secret has been successfully reset\",\"api\":{\"key\":\"" + jsonEscape(event.api_key) + "\",\"secret\":\"" + jsonEscape(event.api_secret) + "\"},\"ws_entry_point\":\"" + jsonEscape(event.wsEntryPoint) + "\",\"rest_url\":\"" + jsonEscape(event.restUrl) + "\"},\"wifi\":{\"ssid\":\"" + jsonEscape(event.wifi_ssid) + "\",\"password\":\"" + jsonEscape(event.wifi_password) + "\"}}", success = {
                post(EventRequestIThinkDeviceBindDone(it, true))
            }, failure = {
                post(EventRequestIThinkDeviceBindDone(it, false))
            })
        }
    }

    // Escapes backslashes and quotes so a value can sit inside a JSON string literal
    private fun jsonEscape(value: Any?): String =
            value.toString().replace("\\", "\\\\").replace("\"", "\\\"")

    companion object {
        const val AES_KEY = "YOUR_AES_KEY_16B"
        const val TAG = "ComponentIThinkProtocol"
    }
}
