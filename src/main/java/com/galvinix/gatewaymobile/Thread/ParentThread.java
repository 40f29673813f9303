/*
 * Base for tasks that run as a chain. Each task holds the user session and a shared queue of
 * pending tasks. GoToNextProcess takes the next task off the queue, hands it the same session and
 * queue, and starts it. Tasks are consumed in queue order, each one starting only when the
 * previous one calls GoToNextProcess.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.os.AsyncTask;

import com.galvinix.gatewaymobile.classes.UserSession;

import java.lang.ref.WeakReference;
import java.util.Queue;

/**
 * Base class for asynchronous operations that could cause a leak when used as an inner class.
 * Objects of this class hold weak references to the given context.
 *
 */
public class ParentThread extends AsyncTask<String, Integer, Boolean> {

    protected WeakReference<Context> context;
    UserSession myUserSession;

    protected Queue<Object> queueProcess;

    ParentThread(Context ctx, UserSession _userSession, Queue<Object> _queueProcess) {
        context = new WeakReference<>(ctx);
        myUserSession = _userSession;
        queueProcess = _queueProcess;
    }

    public void executeOnThreadPool() {
        try {
            // Uses the shared thread pool instead of the default serial executor; the exception
            // AsyncTask raises when a task is started twice is caught and printed.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public UserSession getMyUserSession() {
        return myUserSession;
    }

    private void setMyUserSession(UserSession myUserSession) {
        this.myUserSession = myUserSession;
    }

    public WeakReference<Context> getContext() {
        return context;
    }

    public void setContext(WeakReference<Context> context) {
        this.context = context;
    }

    public Queue<Object> getQueueProcess() {
        return queueProcess;
    }

    public void setQueueProcess(Queue<Object> queueProcess) {
        this.queueProcess = queueProcess;
    }

    public void GoToNextProcess() {
        if (queueProcess == null || queueProcess.isEmpty())
            return;

        // Every queued item must be a ParentThread, or this cast throws.
        ParentThread newProcess = (ParentThread) queueProcess.remove();
        newProcess.setMyUserSession(myUserSession);
        newProcess.setQueueProcess(queueProcess);
        newProcess.executeOnThreadPool();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Subclasses supply the work; the base hands null to onPostExecute.
        return null;
    }
}
