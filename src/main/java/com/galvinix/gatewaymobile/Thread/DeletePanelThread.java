/*
 * Deletes a panel on the server by id, refreshes the session's panel list, and reports list
 * complete or failed to the observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class DeletePanelThread extends ParentAsyncThread {

    private int panelId;

    public DeletePanelThread(Context c, Observer listener, int id) {
        super(c, listener);
        this.panelId = id;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        boolean isSucess = false;
        if (UserSession.getInstance().deletePanelServer(panelId)) {
            // The refresh result is ignored: success depends only on the delete. The observer can
            // be told complete even when the panel list did not reload.
            UserSession.getInstance().getPanelsServer();
            isSucess = true;
        }
        return isSucess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnGetPanelListComplete();
        } else {
            setOnGetPanelListFailed();
        }
        super.onPostExecute(aBoolean);
    }
}
