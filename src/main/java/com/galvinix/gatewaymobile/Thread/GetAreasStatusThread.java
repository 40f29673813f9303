/*
 * Refreshes the current panel's area status and trouble list from the server, then announces the
 * result with an app-wide broadcast. The broadcast action is the app package plus a complete or
 * fail suffix. An areaid extra is added when the task was built for one area.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.content.Intent;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.Queue;

public class GetAreasStatusThread extends ParentThread {

    /**
     * -1 means no specific area, so no areaid extra is sent.
     */
    private int areaId = -1;

    public GetAreasStatusThread(Context appContext, UserSession instance, Queue<Object> arrQueueProcess) {
        super(appContext, instance, arrQueueProcess);
    }

    public GetAreasStatusThread(Context appContext, UserSession instance, Queue<Object> arrQueueProcess, int areaid) {
        super(appContext, instance, arrQueueProcess);
        this.areaId = areaid;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        sendFillStatusComplete(aBoolean);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean result = false;
        try {
            PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
            if (myPanel != null) {
                result = myPanel.GetAreasStatusServer();
                // Troubles are fetched after areas, but their result is ignored; the task's result
                // is the area status alone.
                myPanel.GetTroublesServer();
                return result;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private void sendFillStatusComplete(boolean success) {
        // For example, a successful run broadcasts currentPackage + ".fill.area.status.complete",
        // and a failed one uses ".fill.area.status.fail".
        Intent intent = new Intent(GatewayMobile.currentPackage + ((success) ? ".fill.area.status.complete" : ".fill.area.status.fail"));
        if (areaId != -1) intent.putExtra("areaid", areaId);
        GatewayMobile.getInstance().sendBroadcast(intent);
    }
}
