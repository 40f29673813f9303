/*
 * Resets the panel through the shared user session on a background thread and turns the boolean
 * result into the reset-panel complete or failed callback on the UI thread.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class ResetPanelThread extends ParentAsyncThread {
    public ResetPanelThread(Context ctx, Observer observer) {
        super(ctx, observer);

    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnResetPanelComplete();
        else
            setOnResetPanelFailed();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        UserSession uSession = UserSession.getInstance();
        return uSession.resetPanel();
    }
}
