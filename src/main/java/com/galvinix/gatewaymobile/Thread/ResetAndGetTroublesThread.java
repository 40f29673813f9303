/*
 * Asks the web service to reset troubles. When it answers with status 200, 201 or 204, the current
 * panel's outputs, zones and troubles are refreshed. Only the trouble fetch decides the result.
 * onPostExecute then passes the panel's troubles to the observer, or reports failure.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.server.AreaWebService;

public class ResetAndGetTroublesThread extends ParentAsyncThread {

    public ResetAndGetTroublesThread(Context context, Observer observer) {
        super(context, observer);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);

        AreaWebService aws = AreaWebService.getInstance();

        // resetTroubles fills this array; only element 0, the status code, is read.
        int res[] = new int[2];
        aws.resetTroubles(res);

        if(res[0] == 200 || res[0] == 201 || res[0] == 204) {
            PanelModel pModel = UserSession.getInstance().getCurrentPanel();
            if (pModel != null) {
                boolean ret = true;
                pModel.GetOutputsStatusServer();
                pModel.GetZoneStatusServer();

                ret = pModel.GetTroublesServer();
                return ret;
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // Failure is also reported when there is no current panel by the time the result arrives.
        if( result && UserSession.getInstance().getCurrentPanel() != null)
            setOnLoadTroubleComplete(UserSession.getInstance().getCurrentPanel().getTroubles());
        else
            setOnLoadTroubleFailed();

        super.onPostExecute(result);
    }
}
