/*
 * Three callbacks: start panic, set a subtitle message, and toggle measures for an int view type.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToMainAreaInterface {

    void startPanic();
    void setMainSubTitle(String message);
    void toggleMeasures(int viewType);

}
