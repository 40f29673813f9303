/*
 * Single button-click callback that passes the forceArm boolean to its implementer.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface AlertMagnatic {
    void onButtonClicked(boolean forceArm);
}
