/*
 * Base for Parcelable requests that carry an accessRequestId, which Gson fills and outside code
 * can only read.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

abstract class Request : Parcelable {

    @SerializedName("accessRequestId")
    var accessRequestId: String? = null
        private set
}
