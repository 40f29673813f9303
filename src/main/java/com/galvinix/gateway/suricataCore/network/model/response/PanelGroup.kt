/*
 * Holds a group record read from JSON by Gson. Every field is private and has no accessor here, so
 * only reflection such as Gson's reads or writes them.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class PanelGroup {
    @SerializedName("id")
    private var id = 0

    @SerializedName("level")
    private var level = 0

    @SerializedName("lft")
    private var lft = 0

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("parent")
    private var parent = 0

    @SerializedName("rght")
    private var rght = 0
}
