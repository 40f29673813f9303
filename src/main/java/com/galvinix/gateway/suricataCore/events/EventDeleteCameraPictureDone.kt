/*
 * Returns a picture id together with an optional error that is null by default.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteCameraPictureDone(val pictureId: Int, val error: Throwable? = null)
