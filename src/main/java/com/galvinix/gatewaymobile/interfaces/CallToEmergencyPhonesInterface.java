/*
 * Callbacks to open an edit dialog for an EmergencyPhone or delete one, each passed with the
 * current selection list, and to report a finished edit as EmergencyPhones.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.classes.EmergencyPhone;
import com.galvinix.gatewaymobile.network.model.response.EmergencyPhones;

import java.util.List;

public interface CallToEmergencyPhonesInterface {

    void openEditDialog(EmergencyPhone emergencyPhone, List<EmergencyPhone> selected);
    void deleteEmergencyPhone(EmergencyPhone emergencyPhone, List<EmergencyPhone> selected);
    void editEmergencyPhoneDone(EmergencyPhones emergencyPhones);
}
