/*
 * Sends an output state update to the server in the background and reports the outcome to the
 * observer on the main thread. The session's current user supplies the request header and the
 * current panel supplies the panel id. The output model also receives a shared error slot. On the
 * main thread the output's progress indicator is turned off, and then one of three callbacks is
 * chosen: complete, update-failed or status-failed.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PanelModel;

public class ActivateWithGetStatusThread extends ParentAsyncThread {

    private OutputModel output;
    /**
     * arrError[0] starts as "-1", the marker for no recorded server error. The array is handed to
     * updateOutputServer so an error code can be written into it, and onPostExecute reads it to
     * choose the failure callback.
     */
    private String[] arrError = new String[2];

    public ActivateWithGetStatusThread(Context c, Observer listener, OutputModel output) {
        super(c, listener);
        arrError[0] = "-1";
        this.output = output;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        UserAccount currentUser = UserSession.getInstance().getCurrentUser();
        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        // Without both a logged-in user and a selected panel, nothing is sent and false is
        // returned. arrError[0] then stays "-1", so the status-failed callback is used.
        if (currentUser != null && currentPanel != null) {
            return output.updateOutputServer(UserSession.getInstance().getCurrentUser().getHeader(), "" + UserSession.getInstance().getCurrentPanel().getId(), arrError);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        output.setIsProgressBarShow(false);
        output.setIsProgressBarShow(false);
        // Success also needs a current panel, because the refreshed outputs are read from it. If
        // the panel is gone, the task falls through to the failure branches even after a
        // successful update.
        if (aBoolean && UserSession.getInstance().getCurrentPanel() != null)
            setOnUpdateOutputStateComplete(UserSession.getInstance().getCurrentPanel().getOutputs());
        else {
            if (!arrError[0].equals("-1"))
                setOnUpdateOutputStateFailed(arrError[0]);
            else
                setOnGetStatusFailed();
        }
        super.onPostExecute(aBoolean);
    }
}
