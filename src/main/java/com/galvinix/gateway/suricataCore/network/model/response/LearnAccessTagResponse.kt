/*
 * All parameters have defaults, so Kotlin emits a no-arg constructor and Gson leaves missing keys
 * as false and null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class LearnAccessTagResponse(
        @SerializedName("is_learned")
        val isLearned: Boolean = false,
        @SerializedName("state")
        val accessTagState: String? = null
)
