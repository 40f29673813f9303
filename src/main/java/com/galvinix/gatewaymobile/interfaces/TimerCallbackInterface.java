/*
 * Timer callbacks: two onTrigger overloads, one of them with an AreaModel and an int tag, plus
 * onTimeout.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.AreaModel;

public interface TimerCallbackInterface {
    void onTrigger(AreaModel areaModel, int tag);
    void onTimeout(AreaModel mSelect);
    void onTrigger();
}
