/*
 * Single callback asking the implementer to set bypass on the given ZoneModel.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.ZoneModel;

public interface CallToZoneInterface {

    void setBypass(ZoneModel mSelect);
}
