/*
 * Two callbacks on a GpsTracker: begin editing it, and report that the edit is done.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.network.model.response.GpsTracker;

public interface CallToGpsTrackerInterface {
    void editGpsTracker(GpsTracker gpsTracker);
    void editGpsTrackerDone(GpsTracker gpsTracker);
}
