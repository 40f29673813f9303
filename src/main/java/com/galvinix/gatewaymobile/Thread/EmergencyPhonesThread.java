/*
 * Runs an emergency phone action for the current panel in the background, choosing the action by a
 * type code. doInBackground and onPostExecute both branch on the same code. Type 1 fetches the
 * phone list from the server and reports complete or failed to the observer. Any type other than 1
 * and 2 returns false and fires no callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class EmergencyPhonesThread extends ParentAsyncThread {

    /**
     * Stays 0 unless the three-argument constructor sets it. With 0, doInBackground returns false
     * and onPostExecute fires no callback.
     */
    private int actionType = 0;

    public EmergencyPhonesThread(Context c, Observer listener) {
        super(c, listener);
    }

    public EmergencyPhonesThread(Context c, Observer listener, int type) {
        super(c, listener);
        this.actionType = type;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        switch (actionType) {
            case 1:
                if (aBoolean) {
                    setOnGetEmergencyPhonesComplete();
                } else {
                    setOnGetEmergencyPhonesFailed();
                }
                break;
            case 2:
                if (aBoolean) {

                } else {

                }
                break;
        }
        super.onPostExecute(aBoolean);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        switch (actionType) {
            case 1:
                return getEmergencyPhones();
            case 2:
                return updateEmergencyPhones();
            default:
                return false;
        }
    }

    private boolean getEmergencyPhones() {
        boolean success = false;
        // True only when a panel is selected and its server fetch succeeds. A missing panel skips
        // the request entirely.
        if (UserSession.getInstance().getCurrentPanel() != null
                && UserSession.getInstance().getCurrentPanel().getEmergencyPhonesServer()) {
            success = true;
        }
        return success;
    }

    private boolean updateEmergencyPhones() {
        boolean success = false;
        return success;
    }
}
