/*
 * Single no-argument callback asking the implementer to refresh a disarm progress bar.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToAreaInterface {

    void refreshProgressBarDisarmUI();
}
