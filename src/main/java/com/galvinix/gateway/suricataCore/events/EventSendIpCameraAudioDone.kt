package com.galvinix.gateway.suricataCore.events

/**
 * Event fired when sending audio to an IP camera has finished.
 *
 * @param error Included if sending failed, otherwise null.
 */
data class EventSendIpCameraAudioDone(val error: Throwable? = null)
