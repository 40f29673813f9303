package com.galvinix.gatewaymobile.classes;

/**
 * An e-mail address that gets the panel's notifications; the key is the address.
 */
public class Notification {

    private final String key;
    private final int id;

    public Notification(String key, int id) {
        this.key = key;
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }
}
