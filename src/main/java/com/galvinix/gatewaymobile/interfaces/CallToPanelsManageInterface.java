/*
 * Panel list callbacks: refresh, add, delete and rename. editPanelName starts a rename and
 * updatePanelName supplies the new name.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.PanelModel;

public interface CallToPanelsManageInterface {

    void refresh();
    void editPanelName(PanelModel mPanel);
    void addPanels();
    void updatePanelName(PanelModel object, String newName);
    void deletePanel(PanelModel mPanel);
}
