package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

/**
 * Event fired to send an audio file to an IP camera.
 */
data class EventSendIpCameraAudio(val camera: IpCamera, val fileName: String)
