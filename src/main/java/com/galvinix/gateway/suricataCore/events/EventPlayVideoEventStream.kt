/*
 * Wraps one VideoEvent; as a data class, wrappers holding equal events compare equal.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent

data class EventPlayVideoEventStream(val videoEvent: VideoEvent)
