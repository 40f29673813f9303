// Stand-in for play-services-gcm (com.google.android.gms.gcm), which no registry here serves:
// only what this project calls, written from its callers.
package com.google.android.gms.gcm;

import android.os.Bundle;

/** Work for a GcmTaskService, as handed to GcmNetworkManager.schedule. */
public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;

    private final Class<? extends GcmTaskService> service;
    private final String tag;
    private final Bundle extras;
    private final int requiredNetwork;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras, int requiredNetwork) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
        this.requiredNetwork = requiredNetwork;
    }

    Class<? extends GcmTaskService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    int getRequiredNetwork() {
        return requiredNetwork;
    }
}
