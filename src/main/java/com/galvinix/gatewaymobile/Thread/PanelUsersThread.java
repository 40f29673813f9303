/*
 * Runs panel-user server work off the UI thread and reports the outcome to the observer. Action
 * code 1 fetches the current panel's user list. Action code 2 deletes one user and, on success,
 * fetches the list again. onPostExecute maps the same code to a success or failure callback before
 * the base post-execute step.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class PanelUsersThread extends ParentAsyncThread {

    private int actionType;
    /**
     * Only the four-argument constructor sets this; otherwise it stays 0.
     */
    private int panelUserId;

    public PanelUsersThread(Context ctx, Observer observer, int _actionType) {
        super(ctx, observer);
        this.actionType = _actionType;
    }

    public PanelUsersThread(Context ctx, Observer observer, int _actionType, int _panelUserId) {
        super(ctx, observer);
        this.actionType = _actionType;
        this.panelUserId = _panelUserId;

    }

    @Override
    protected void onPostExecute(Boolean result) {


        // Action codes other than 1 or 2 fire neither callback.
        switch (actionType) {
            case 1:
                if(result)
                    setOnGetUsersPanelComplete();
                else
                    setOnGetUsersPanelFailed();

                break;

            case 2:
                if(result)
                    setOnDeletePanelUserComplete();
                else
                    setOnDeletePanelUserFailed();

                break;
        }


        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);

        boolean ret = false;

        switch (actionType) {
            case 1:
                ret = getPanelUsers();
                break;
            case 2:
                ret = deletePanelUser(panelUserId);
                break;
        }

        return ret;
    }

    private boolean getPanelUsers() {
        boolean ret = false;

        // With no current panel the call is skipped and the result stays false.
        if (UserSession.getInstance().getCurrentPanel() != null)
            ret = UserSession.getInstance().getCurrentPanel().getPanelUsersServer();

        return ret;
    }

    private boolean deletePanelUser(int panelUserId) {
        boolean ret = false;

        if (UserSession.getInstance().getCurrentPanel() != null)
            ret = UserSession.getInstance().getCurrentPanel().deletePanelUserServer(panelUserId);

        // A successful delete is followed by a reload of the user list; the reload's own result
        // does not change the returned value.
        if(ret)
            getPanelUsers();

        return ret;
    }
}
