/*
 * Loads the current panel's events from the server in the background, skipping skipItemEvs items.
 * It delivers them to the context when that context implements CallToMainInterface. Unlike the
 * observer-based tasks, it builds on ParentThread with a session and a process queue. The parent's
 * post-execute runs before the events are delivered.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;

import java.util.Queue;

public class GetAllEventsThread extends ParentThread {

    private int skipItemEvs = 0;
    /**
     * Passed unchanged both to the server call and to updateEvents.
     */
    private boolean isEventsAdded = false;
    private CallToMainInterface areasToMainListener;

    public GetAllEventsThread(Context appContext, UserSession instance, Queue<Object> arrQueueProcess, int skipItemEvs, boolean isEventsAdded) {
        super(appContext, instance, arrQueueProcess);
        this.skipItemEvs = skipItemEvs;
        this.isEventsAdded = isEventsAdded;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        return myUserSession.getCurrentPanel() != null && myUserSession.getCurrentPanel().getAllEventsServer(skipItemEvs, isEventsAdded);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Delivery is skipped when the context is gone or does not implement CallToMainInterface.
        if (context != null && context.get() != null) {
            if (context.get() instanceof CallToMainInterface) {
                areasToMainListener = (CallToMainInterface) context.get();
                if (aBoolean) {
                    // On success the events are read again from the session's current panel, which
                    // must still be set at this point.
                    if (areasToMainListener != null)
                        areasToMainListener.updateEvents(UserSession.getInstance().getCurrentPanel().getEvents(), isEventsAdded);
                } else {
                    if (areasToMainListener != null)
                        areasToMainListener.loadEventsFailed();
                }
            }
        }
    }
}
