/*
 * Two callbacks: add the next events, and show pictures for an Event at an int position.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.classes.Event;

public interface CallToEventsInterface {

    void addNextEvents();
    void showPictures(int pos, Event event);
}
