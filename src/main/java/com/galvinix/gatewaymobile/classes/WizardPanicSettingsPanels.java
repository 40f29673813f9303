/*
 * Panic-setting page that lists the panels held by PanicWidgetProcess and lets the user pick one
 * for the panic action. A tap marks that panel as the only selected one, refreshes the list, and
 * saves its id, remote password and user code to preferences. On setup, the saved id restores the
 * selection before the adapter is built. The CallToPanelsManageInterface methods are implemented
 * with empty bodies.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.PanelsAdapter;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanelsManageInterface;
import com.galvinix.gatewaymobile.interfaces.CallToPanicSettingInterface;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.ArrayList;

public class WizardPanicSettingsPanels extends WizardPanicSettingParent implements CallToPanelsManageInterface {

    private ListView lvPanels;
    private PanelsAdapter panelsAdapter;

    public WizardPanicSettingsPanels(Context context, CallToPanicSettingInterface callToPanicSettingInterface, int myResId, ViewFlipper container, PanicWidgetProcess panicWidgetProcess) {
        super(context, myResId, container, callToPanicSettingInterface, panicWidgetProcess);
        setMode();
    }

    @Override
    public void setCallbacks() {
        lvPanels = (ListView) this.myView.findViewById(R.id.lvPanels);
        lvPanels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped panel, then setSelectedPanel clears the flag on every other
                // panel in the process list by id.
                PanelModel currentPanel = ((PanelModel) parent.getItemAtPosition((int) position));
                currentPanel.setSelected(true);
                setSelectedPanel(currentPanel);
                // The adapter's list is a copy of the process list holding the same PanelModel
                // objects, so the flag changes show up on refresh.
                panelsAdapter.notifyDataSetChanged();
                // Saved so the choice is restored the next time this page is set up.
                GlobalMethods.setIntInPreference("panicPanelId", currentPanel.getId());
                GlobalMethods.setStringInPreference("panicRemotePass", currentPanel.getRemote_access_password());
                GlobalMethods.setStringInPreference("panicUserCode", currentPanel.getUser_code());
            }
        });

        // -1 means no panel has been saved; otherwise the saved id is marked before the adapter is
        // created, so the first draw already shows it.
        if (GlobalMethods.getIntInPreference("panicPanelId", -1) != -1) {
            setSelectedPanel(GlobalMethods.getIntInPreference("panicPanelId", -1));
        }
        panelsAdapter = new PanelsAdapter(this.context, R.layout.row_panel, createPanelsDeliver(panicWidgetProcess.getPanelsList()), this);
        lvPanels.setAdapter(panelsAdapter);
    }

    private ArrayList<PanelModel> createPanelsDeliver(ArrayList<PanelModel> panelsList) {
        // Copies only the references, so the adapter keeps its own list while sharing the panel
        // objects.
        ArrayList<PanelModel> panels = new ArrayList<>();
        panels.addAll(panelsList);
        return panels;
    }

    private void setSelectedPanel(PanelModel currentPanel) {
        // A panel is selected when its id matches and cleared otherwise, so only panels with the
        // tapped id stay selected.
        for (PanelModel myPanel : panicWidgetProcess.getPanelsList()) {
            if (myPanel.getId() == currentPanel.getId()) {
                myPanel.setSelected(true);
            } else {
                myPanel.setSelected(false);
            }
        }
    }

    private void setSelectedPanel(int myPanelId) {
        // Same as above, but by a stored id; if no panel has that id, every panel ends up
        // unselected.
        for (PanelModel myPanel : panicWidgetProcess.getPanelsList()) {
            if (myPanel.getId() == myPanelId) {
                myPanel.setSelected(true);
            } else {
                myPanel.setSelected(false);
            }
        }
    }

    @Override
    public void setMode() {
        this.callToPanicSettingInterface.setPanelsMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addPanels() {

    }

    @Override
    public void deletePanel(PanelModel panel) {

    }

    @Override
    public void editPanelName(PanelModel myPanel) {

    }

    @Override
    public void updatePanelName(PanelModel myPanel, String myNewName) {

    }
}
