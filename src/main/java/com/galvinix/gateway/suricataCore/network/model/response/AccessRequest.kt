/*
 * Holds one access request from the server, filled by Gson from the JSON keys named in each
 * @SerializedName. Every property has a private setter, so other code can only read it, while Gson
 * writes the backing fields directly by reflection. Parceling carries a single int marker, and
 * CREATOR reads that marker back and returns a fresh instance with default values.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class AccessRequest: Request() {

    @SerializedName("accessTimeWindow")
    var accessTimeWindow: AccessTimeWindow? = null
        private set

    @SerializedName("serviceProviderBranding")
    var serviceProviderBranding: ServiceProviderBranding? = null
        private set

    @SerializedName("grant_token")
    var grantToken: String? = null
        private set

    @SerializedName("serviceProviderId")
    var serviceProviderId: String? = null
        private set

    @SerializedName("serviceAgreement")
    var serviceAgreement: String? = null
        private set

    /**
     * Stays 0 when the JSON lacks this key, because Gson first builds the object with its no-arg
     * constructor.
     */
    @SerializedName("keyUsageTime")
    var keyUsageTime: Int = 0
        private set

    @SerializedName("serviceDescriptionDetailURL")
    var serviceDescriptionDetailURL: String? = null
        private set

    @SerializedName("access_granted")
    var accessGranted: String? = null
        private set

    @SerializedName("customerId")
    var customerId: String? = null
        private set

    /**
     * Nullable, so a missing key (null) can be told apart from an explicit false.
     */
    @SerializedName("rejected")
    var rejected: Boolean? = null
        private set

    @SerializedName("validUntil")
    var validUntil: String? = null
        private set

    @SerializedName("serviceProviderLabel")
    var serviceProviderLabel: String? = null
        private set

    @SerializedName("serviceDescription")
    var serviceDescription: String? = null
        private set

    @SerializedName("lockId")
    var lockId: String? = null
        private set

    override fun describeContents() = 0

    // Only a marker value is parceled; the fields are not carried over.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<AccessRequest> {
            override fun createFromParcel(parcel: Parcel): AccessRequest {
                // Reads the marker that writeToParcel wrote, so the parcel position moves past it.
                parcel.readInt()
                return AccessRequest()
            }

            override fun newArray(size: Int): Array<AccessRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
