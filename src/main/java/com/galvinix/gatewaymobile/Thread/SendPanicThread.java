/*
 * Sends a panic alarm, with an optional location, through the session's current panel, then
 * refreshes the panel's troubles, areas and zones. Only the send result is returned. On success,
 * onPostExecute broadcasts a panic-started intent if the panel reports panic and hands the panel's
 * areas to the status callback; on failure it reports failure.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.content.Intent;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class SendPanicThread extends ParentAsyncThread {

    private CallToMainInterface mListener;
    private String userCode;
    private double latitude;
    private double longitude;

    /**
     * Without coordinates, latitude and longitude keep their default 0.0.
     */
    public SendPanicThread(Context ctx, String _userCode, Observer observer) {
        super(ctx, observer);
        this.userCode = _userCode;
    }

    public SendPanicThread(Context ctx, String _userCode, Observer observer, double _latitude, double _longitude) {
        super(ctx, observer);
        this.userCode = _userCode;
        this.latitude = _latitude;
        this.longitude = _longitude;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {

            PanelModel pm = UserSession.getInstance().getCurrentPanel();
            if(pm != null && pm.isPanic())
            {
                // The broadcast action is the app's current package name followed by
                // ".panic.started".
                GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".panic.started"));
            }

            if (pm != null)
                setOnGetStatusComplete(pm.getAreas());
        } else {
            setOnGetStatusFailed();
        }

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean ret = false;

        PanelModel pm = UserSession.getInstance().getCurrentPanel();
        if (pm != null) {
            ret = pm.sendPanic(userCode, latitude, longitude);
        }


        // ret can only be true when pm was non-null, so these refreshes always have a panel; their
        // results are ignored.
        if (ret) {
            pm.GetTroublesServer();
            pm.GetAreasStatusServer();
            pm.GetZoneStatusServer();
        }

        return ret;
    }
}
