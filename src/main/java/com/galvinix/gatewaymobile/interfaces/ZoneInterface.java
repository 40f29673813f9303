/*
 * Contract for a host that reports whether zones are loaded, gives a zone's area ids and disarm
 * state, and starts or reloads zone bypass loading.
 */
package com.galvinix.gatewaymobile.interfaces;

import android.widget.ProgressBar;

import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

public interface ZoneInterface {

    boolean isZonesLoaded();
    boolean isAreaInDisarm(ZoneModel zone);
    ArrayList<Integer> getAreaIdsByZoneId(ZoneModel zone);

    void startLoadZoneBypass();

    void LoadZoneAfterBypass(ProgressBar progressBarLoading, String mac, String prefix);

}
