/*
 * Logs back in with a refresh token on a background thread and, on success, reloads the panel list
 * into the shared session. Observers get the same login complete or failed callbacks as for a
 * password login.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class RefreshTokenThread extends ParentAsyncThread {
    private String refreshToken;

    public RefreshTokenThread(Context ctx, Observer observer, String refreshToken) {
        super(ctx, observer);

        this.refreshToken = refreshToken;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result)
            setOnLoginComplete();
        else
            setOnLoginFailed();

        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean ret = false;

        UserSession uSession = UserSession.getInstance();

        // Panels load only after a successful refresh; their own result is ignored.
        if(uSession.refreshLogin(refreshToken)) {
            uSession.getPanelsServer();
            ret = true;
        }

        return ret;
    }
}
