/*
 * Deletes a notification entry by id and key on the current panel's server, reloads the
 * notifications, and reports load complete or failed to the observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class DeleteEmailThread extends ParentAsyncThread {

    private int emailId;
    private String key;

    public DeleteEmailThread(Context c, Observer listener, int emailId, String key) {
        super(c, listener);
        this.emailId = emailId;
        this.key = key;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        boolean sucess = false;
        // The reload runs only after a successful delete, and its result becomes the task's
        // result. A delete followed by a failed reload therefore reports failure.
        if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().deleteNotificationServer(emailId, key)) {
            sucess = UserSession.getInstance().getCurrentPanel().GetNotificationServer();
        }
        return sucess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnLoadNotificationComplete();
        } else {
            setOnLoadNotificationFailed();
        }
        super.onPostExecute(aBoolean);
    }
}
