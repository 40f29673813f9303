/*
 * Reconnects to the session's current panel on a background thread and, if the connection answers
 * "200" or "201", loads all of the panel's configuration. The configuration result becomes the
 * task result; no panel or any other answer yields false. onPostExecute maps it to the reconnected
 * or connection-failed callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;

public class ReconnectPanelAndGetConfigThread extends ParentAsyncThread {

    private String res = "";

    public ReconnectPanelAndGetConfigThread(Context context, Observer observer) {
        super(context, observer);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnReconnectedComplete();
        else
            setOnConnectedFailed();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);

        boolean ret = false;

        PanelModel pModel = UserSession.getInstance().getCurrentPanel();
        if (pModel == null)
            return ret;

        res = pModel.connectToPanel();
        if (res.equals("200") || res.equals("201"))
            ret = pModel.GetAllConfiguration();


        return ret;
    }
}
