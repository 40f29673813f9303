/*
 * Three no-argument callbacks that switch a panic setting screen to its choose-click, account or
 * panels mode.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToPanicSettingInterface {
    void setChooseClickMode();
    void setAccountMode();
    void setPanelsMode();
}
