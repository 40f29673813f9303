/*
 * Immutable Gson model of a user entry that maps snake_case keys such as first_name to camelCase
 * properties; every field is nullable, so any key may be absent.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class EmailUser(
    @SerializedName("email")
    val email: String?,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("pk")
    val pk: Int?,
    @SerializedName("username")
    val username: String?
)
