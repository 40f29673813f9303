/*
 * Two callbacks: add a notification email, and delete one by int position and email.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToNotificationInterface {

    void addNotification(String email);
    void deleteNotification(int position, String email);
}
