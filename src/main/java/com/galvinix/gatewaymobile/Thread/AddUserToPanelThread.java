/*
 * Adds a user to the current panel on the server, reloads the panel's user list, and reports to
 * the observer whether the whole sequence worked. The result is true only when the add succeeds
 * and the reload also succeeds on a selected panel.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.UserModel;

public class AddUserToPanelThread extends ParentAsyncThread {

    private UserModel user;
    private String userCode;

    public AddUserToPanelThread(Context c, Observer listener, UserModel user, String userCode) {
        super(c, listener);
        this.user = user;
        this.userCode = userCode;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnGetUsersOfPanelComplete();
        } else {
            setGetOnUsersOfPanelFailed();
        }
        super.onPostExecute(aBoolean);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        // A null user returns false without any server call.
        if (user != null) {
            boolean result = user.addUserToPanelServer(userCode);
            if (result) {
                boolean isSucessLoaded = false;
                // A successful add is not enough: the refreshed list must also load. Otherwise the
                // observer gets the failure callback even though the user was added.
                if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().getUsersOfPanelServer()) {
                    isSucessLoaded = true;
                }
                return isSucessLoaded;
            } else {
                return false;
            }
        }
        return false;
    }
}
