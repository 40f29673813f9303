/*
 * Two no-argument void callbacks that an implementer supplies: setPanelAddress and updatePanel.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallFromPopupWin {

    void setPanelAddress();
    void updatePanel();

}
