/*
 * Request body that names a control panel by id, name and user code, and embeds a whole Panel
 * under control_panel. Because id is an Integer, it can be left null, which a primitive cannot.
 */
package com.galvinix.gatewaymobile.network.model.request;

import com.galvinix.gatewaymobile.network.model.response.Panel;
import com.google.gson.annotations.SerializedName;

public class ControlPanelRequest {
    @SerializedName("id")
    public Integer id;

    @SerializedName("name")
    public String name;

    @SerializedName("user_code")
    public String userCode;

    @SerializedName("control_panel")
    public Panel controlPanel;
}
