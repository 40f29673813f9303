// Stand-in for play-services-gcm (com.google.android.gms.gcm), which no registry here serves:
// only what this project calls, written from its callers.
package com.google.android.gms.gcm;

import android.os.Bundle;

/** What onRunTask gets: the task's tag and extras. */
public class TaskParams {
    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
