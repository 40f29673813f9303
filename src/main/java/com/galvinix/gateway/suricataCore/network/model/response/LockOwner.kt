/*
 * Holds one JSON record whose private setters leave every field writable only by Gson reflection
 * and the class itself, so outside code can read but not assign. Absent keys leave the lists and
 * strings null and user at 0.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LockOwner {
    @SerializedName("emailAddresses")
    var emailAddresses: ArrayList<String>? = null
        private set
    @SerializedName("phoneNumbers")
    var phoneNumbers: ArrayList<String>? = null
        private set
    @SerializedName("id")
    var id: String? = null
        private set
    @SerializedName("lockOwnerId")
    var lockOwnerId: String? = null
        private set
    @SerializedName("locale")
    var locale: String? = null
        private set
    @SerializedName("deleted")
    var deleted: String? = null
        private set
    @SerializedName("user")
    var user = 0
        private set
}
