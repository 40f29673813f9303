/*
 * A chained task that asks the session's current panel to reset troubles, waits three seconds, and
 * then starts the next queued task. It returns true in every case, so the chain continues even
 * without a current panel.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.os.SystemClock;

import com.galvinix.gatewaymobile.classes.UserSession;

import java.util.Queue;

public class ResetTroublesThread extends ParentThread {

    private String usercode = null;

    public ResetTroublesThread(Context ctx, UserSession uSession, Queue<Object> queueProcess) {
        super(ctx, uSession, queueProcess);
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        if (myUserSession.getCurrentPanel() != null) {
            myUserSession.getCurrentPanel().resetTroubles(usercode);

            SystemClock.sleep(3000);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        GoToNextProcess();
    }
}
