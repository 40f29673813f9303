/*
 * Carries one integer picture id as an immutable object compared by value.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteCameraPicture(val pictureId: Int)
