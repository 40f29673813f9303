/*
 * Hands GetAreasStatusThread tasks to AsyncTask's shared thread pool with an empty argument array,
 * so several tasks can run in parallel.
 */
package com.galvinix.gatewaymobile.classes;

import android.os.AsyncTask;

import com.galvinix.gatewaymobile.Thread.GetAreasStatusThread;

import java.util.ArrayDeque;
import java.util.Queue;

public class GetAreasStatusQueue {

    private static GetAreasStatusQueue ourInstance = new GetAreasStatusQueue();
    private Queue<GetAreasStatusThread> queueProcess = null;

    private GetAreasStatusQueue() {
        queueProcess = new ArrayDeque<>();
    }

    public static GetAreasStatusQueue getInstance() {
        return ourInstance;
    }

    public void startProcess() {
        if (queueProcess != null && !queueProcess.isEmpty()) {
            GetAreasStatusThread getAreasStatusThread = queueProcess.remove();
            getAreasStatusThread.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    }

    public synchronized void addAndStartProcess(GetAreasStatusThread p) {
        // Every add is followed by a remove of the head, so p starts at once and the queue is
        // empty again on return; startProcess then finds nothing to start.
        queueProcess.add(p);
        if (queueProcess != null && !queueProcess.isEmpty()) {
            GetAreasStatusThread getAreasStatusThread = queueProcess.remove();
            getAreasStatusThread.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        }
    }
}
