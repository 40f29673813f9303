/*
 * Loads the current panel's keypad status from the server off the main thread and calls the
 * observer's keypad complete or failed callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class GetKeypadsStatusThread extends ParentAsyncThread {

    public GetKeypadsStatusThread(Context c, Observer listener) {
        super(c, listener);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnGetKeypadsComplete();
        } else {
            setOnGetKeypadsFailed();
        }
        super.onPostExecute(aBoolean);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        boolean sucess = false;
        // A missing panel short-circuits to failure without a server call.
        if (UserSession.getInstance().getCurrentPanel() != null &&
                UserSession.getInstance().getCurrentPanel().getKeypadsStatusServer()) {
            sucess = true;
        }
        return sucess;
    }
}
