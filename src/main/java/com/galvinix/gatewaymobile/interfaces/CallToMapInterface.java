/*
 * Single callback that shows a location given as latitude and longitude doubles.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToMapInterface {

    void showLocation(double latitude, double longitude);
}
