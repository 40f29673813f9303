/*
 * Holds the smil map of named video links and turns it into a list ordered by width, widest first.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.galvinix.gateway.suricataCore.util.smil.VideoLink
import com.google.gson.annotations.SerializedName

class StreamData() {
    @SerializedName("smil")
    var smil: HashMap<String, VideoLink>? = null

    fun parse(): ArrayList<VideoLink>{
        // The !! throws when smil was never set; an empty map gives an empty list.
        val list = ArrayList<VideoLink>(smil!!.values)

        // widest stream first
        if (list.size>1) {
            // Swapping the arguments sorts in descending order, so widths 640, 1920, 1280 become
            // 1920, 1280, 640.
            list.sortWith(Comparator { player1, player2 ->
                compareValues(player2.width, player1.width)
            })
        }

        return list
    }
}
