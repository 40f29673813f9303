/*
 * Removes each given user from the current panel on the server, reloads the panel's user list, and
 * reports the reload outcome to the observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.UserModel;

import java.util.List;

public class DeleteUserFromPanelThread extends ParentAsyncThread {

    private List<UserModel> users;
    private String userCode;

    public DeleteUserFromPanelThread(Context c, Observer listener, List<UserModel> users, String userCode) {
        super(c, listener);
        this.users = users;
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
        // A null or empty list returns false with no server calls.
        if (users != null && !users.isEmpty()) {
            for (UserModel user : users) {
                // Each delete's own result is ignored. A failing removal neither stops the loop
                // nor changes the reported outcome.
                user.deleteUserFromPanelServer(userCode);
            }

            boolean isSucessLoaded = false;
            // The task's result depends only on whether the user list reloaded on a selected
            // panel.
            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().getUsersOfPanelServer()) {
                isSucessLoaded = true;
            }
            return isSucessLoaded;
        }
        return false;
    }
}
