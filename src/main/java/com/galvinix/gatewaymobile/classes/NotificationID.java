package com.galvinix.gatewaymobile.classes;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new id for each notification, so one doesn't replace another.
 */
public class NotificationID {

    private static final AtomicInteger lastId = new AtomicInteger(0);

    public static int getID() {
        return lastId.incrementAndGet();
    }
}
