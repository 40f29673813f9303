/*
 * Sends a zone bypass request to the server, refreshes the current panel's zone status, and passes
 * the zones to the observer. The result reflects only the bypass call. The status refresh runs
 * regardless of its outcome.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.ZoneModel;

public class BypassWithGetStatusThread extends ParentAsyncThread {

    private ZoneModel zone;

    public BypassWithGetStatusThread(Context c, Observer listener, ZoneModel zone) {
        super(c, listener);
        this.zone = zone;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
        boolean result = false;
        if (myPanel != null) {
            // Uses the current user's header and the session's user code. Zone status is reloaded
            // even after a failed bypass, so the failure callback can still carry the panel's
            // zones.
            result = zone.bypassInServer(UserSession.getInstance().getCurrentUser().getHeader(), "" + UserSession.getInstance().getUserCode());
            myPanel.GetZoneStatusServer();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        zone.setIsProgressBarShow(false);
        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
        if (aBoolean && myPanel != null) {
            setOnGetStatusComplete(myPanel.getZones());
        } else {
            // On failure, the zones are passed along when a panel exists, otherwise null.
            setOnBypassFailed(myPanel != null ? myPanel.getZones() : null);
        }
        super.onPostExecute(aBoolean);
    }
}
