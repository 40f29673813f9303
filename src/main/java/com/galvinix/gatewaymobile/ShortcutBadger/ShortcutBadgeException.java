/*
 * Checked exception that carries only a message and no cause.
 */
package com.galvinix.gatewaymobile.ShortcutBadger;

@SuppressWarnings("serial")
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

}
