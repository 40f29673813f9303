/*
 * Aggregate payload for one panel: its users, the panel itself, and one list for each device kind.
 * Zones, outputs and keypads deserialize into classes from the models package, while repeaters,
 * extenders and voiceboxes use classes from this package. The JSON key dect maps to dectDevices,
 * and any list missing from the JSON stays null rather than empty.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Devices {
    @SerializedName("users")
    public ArrayList<InternalUser> users;

    @SerializedName("panel")
    public Panel panel;

    @SerializedName("zones")
    public ArrayList<ZoneModel> zones;

    @SerializedName("outputs")
    public ArrayList<OutputModel> outputs;

    @SerializedName("keypads")
    public ArrayList<KeypadModel> keypads;

    @SerializedName("repeaters")
    public ArrayList<RepeaterModel> repeaters;

    @SerializedName("extenders")
    public ArrayList<ExtenderModel> extenders;

    @SerializedName("voiceboxes")
    public ArrayList<VoiceBoxModel> voiceboxes;

    @SerializedName("dect")
    public ArrayList<Dect> dectDevices;
}
