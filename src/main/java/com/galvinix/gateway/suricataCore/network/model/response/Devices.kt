/*
 * Gson model of a device listing: each JSON array key fills its own list, and the single panel
 * object fills panel. Keys missing from the JSON leave their property null, not an empty list, so
 * callers must null-check before iterating.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Devices(){
	@SerializedName("zones")
	var zones: ArrayList<Zone>? = null
	@SerializedName("panel")
	var panel: Panel? = null
	@SerializedName("users")
	var users: ArrayList<PanelUser>? = null
	@SerializedName("repeaters")
	var repeaters: ArrayList<Repeater>? = null
	@SerializedName("outputs")
	var outputs: ArrayList<Output>? = null
	@SerializedName("extenders")
	var extenders: ArrayList<Extender>? = null
	@SerializedName("voiceboxes")
	var voiceboxes: ArrayList<VoiceBox>? = null
	/**
	 * The JSON key is dect, but the property is dectDevices.
	 */
	@SerializedName("dect")
	var dectDevices: ArrayList<Dect>? = null
	@SerializedName("keypads")
	var keypads: ArrayList<Keypad>? = null
}
