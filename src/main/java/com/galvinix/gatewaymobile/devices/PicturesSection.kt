/*
 * Row item for the sectioned picture list: either a date header with its label or a single
 * Picture.
 */
package com.galvinix.gatewaymobile.devices

import com.chad.library.adapter.base.entity.SectionEntity
import com.galvinix.gateway.suricataCore.network.model.response.Picture

class PicturesSection : SectionEntity<Picture> {

    constructor(isHeader: Boolean, header: String) : super(isHeader, header) {}
    constructor(picture: Picture) : super(picture) {}
}
