/*
 * Single callback that deletes a panel user identified by an int user code.
 */
package com.galvinix.gatewaymobile.interfaces;

public interface CallToPanelUsersInterface {

    void deletePanelUser(int userCode);
}
