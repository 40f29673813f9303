/*
 * An Event that stores an icon id given at construction and returns it from getIcon instead of -1.
 */
package com.galvinix.gatewaymobile.classes;

class EventAlarm extends Event {

    protected int icon;
    EventAlarm(int icon) {
        this.icon=icon;
    }
    @Override
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
