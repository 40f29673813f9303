/*
 * Single callback that passes two booleans, waitForUserRemoteSaved and authSignalButton, to the
 * implementer.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToWebParentInterface {
    void setWaitForUserRemoteSaved(boolean waitForUserRemoteSaved, boolean authSignalButton);
}
