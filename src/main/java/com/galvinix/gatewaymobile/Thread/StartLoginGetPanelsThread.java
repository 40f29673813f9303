/*
 * Logs in with an account name and password, then loads the current user's details and the panel
 * list into the shared session. Only the login result decides success. onPostExecute turns it into
 * the login complete or failed callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class StartLoginGetPanelsThread extends ParentAsyncThread {
    private String userAccount;
    private String passAccount;
    private Observer observer2 = null;

    public StartLoginGetPanelsThread(Context context, String userAccount, String passAccount, Observer observer) {
        super(context, observer);

        this.userAccount = userAccount;
        this.passAccount = passAccount;
    }

    public StartLoginGetPanelsThread(Context context, String userAccount, String passAccount, Observer observer1, Observer observer2) {
        super(context, observer1);
        this.observer2 = observer2;
        // The second observer is registered only for this task's lifetime.
        super.register(this.observer2);

        this.userAccount = userAccount;
        this.passAccount = passAccount;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnLoginComplete();
        else
            setOnLoginFailed();

        super.onPostExecute(result);

        // Removed after the base post-execute step, so it still receives this result but no later
        // ones.
        if(observer2 != null)
            super.unregister(observer2);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;

        UserSession uSession = UserSession.getInstance();

        if(uSession.startLogin(userAccount, passAccount)) {
            uSession.getCurrentUser().getCurrentUserServer();

            uSession.getPanelsServer();
            ret = true;
        }

        return ret;
    }
}
