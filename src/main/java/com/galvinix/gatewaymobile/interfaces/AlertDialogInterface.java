/*
 * Two no-argument void callbacks, one for a positive choice and one for a negative choice.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface AlertDialogInterface {

    public void doPositiveClick();
    public void doNegativeClick();
}
