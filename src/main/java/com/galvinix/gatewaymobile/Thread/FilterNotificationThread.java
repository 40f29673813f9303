/*
 * Reads or updates the current panel's notification filter on the server, picking the action by a
 * type code, and reports the matching callback to the observer. Type 1 loads the filter and type 2
 * sends an update. doInBackground and onPostExecute branch on the same value, so each type's
 * outcome maps to its own complete or failed callback. Any other type returns false and fires no
 * callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class FilterNotificationThread extends ParentAsyncThread {

    /**
     * Set only by the constructor, so one task instance performs exactly one action.
     */
    private int actionType = 0;

    public FilterNotificationThread(Context c, Observer listener, int type) {
        super(c, listener);
        this.actionType = type;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        switch (actionType) {
            case 1:
                if (aBoolean) {
                    setOnGetFilterNotificationComplete();
                } else {
                    setOnGetFilterNotificationFailed();
                }
                break;
            case 2:
                if (aBoolean) {
                    setOnUpdateFilterNotificationComplete();
                } else {
                    setOnUpdateFilterNotificationFailed();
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
                return getNotificationsFilter();
            case 2:
                return updateNotificationsFilter();
            default:
                return false;
        }
    }

    private boolean getNotificationsFilter() {
        boolean success = false;
        // A missing panel counts as failure and no request is made.
        if (UserSession.getInstance().getCurrentPanel() != null
                && UserSession.getInstance().getCurrentPanel().getNotificationFilterServer()) {
            success = true;
        }
        return success;
    }

    private boolean updateNotificationsFilter() {
        boolean success = false;
        // As with loading, a missing panel counts as failure and skips the update call.
        if (UserSession.getInstance().getCurrentPanel() != null
                && UserSession.getInstance().getCurrentPanel().updateNotificationFilterServer()) {
            success = true;
        }
        return success;
    }
}
