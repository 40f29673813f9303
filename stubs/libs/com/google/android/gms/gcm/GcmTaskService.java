// Stand-in for play-services-gcm (com.google.android.gms.gcm), which no registry here serves:
// only what this project calls, written from its callers.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A Service whose onRunTask does a scheduled task. GcmNetworkManager makes an instance of it for
 * each task and runs it on a background thread; nothing here binds to or starts it.
 */
public abstract class GcmTaskService extends Service {

    public GcmTaskService() {
        super();
    }

    /** Does the task; the result code is not acted on (no rescheduling). */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void runTask(Context context, TaskParams params) {
        attachBaseContext(context);
        onCreate();
        try {
            onRunTask(params);
        } finally {
            onDestroy();
        }
    }
}
