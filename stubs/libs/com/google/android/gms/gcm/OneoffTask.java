// Stand-in for play-services-gcm (com.google.android.gms.gcm), which no registry here serves:
// only what this project calls, written from its callers.
package com.google.android.gms.gcm;

import android.os.Bundle;

/** A task run once, no sooner than the start of its execution window. */
public class OneoffTask extends Task {
    private final long windowStartSeconds;

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras, builder.requiredNetwork);
        windowStartSeconds = builder.windowStartSeconds;
    }

    long getWindowStartSeconds() {
        return windowStartSeconds;
    }

    /**
     * Persisted, update-current and requires-charging are accepted but not acted on: the task is
     * kept in memory only, and each scheduled task runs.
     */
    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras = new Bundle();
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private long windowStartSeconds;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
