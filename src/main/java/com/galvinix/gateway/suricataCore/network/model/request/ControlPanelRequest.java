/*
 * Groups an id, a name, a Panel and a user code, each bound by Gson to the snake_case key in its
 * annotation; id is a boxed Integer, so it may be null.
 */
package com.galvinix.gateway.suricataCore.network.model.request;

import com.galvinix.gateway.suricataCore.network.model.response.Panel;
import com.google.gson.annotations.SerializedName;

public class ControlPanelRequest {
    @SerializedName("id")
    public Integer id;

    @SerializedName("name")
    public String name;

    @SerializedName("control_panel")
    public Panel controlPanel;

    @SerializedName("user_code")
    public String userCode;
}
