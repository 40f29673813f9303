/*
 * Runs as a GCM network task that reads a URL and a request body from the task's extras, under the
 * two keys below, and hands them to LocationReceiver.postJson.
 */
package com.galvinix.gatewaymobile.services;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class SendLocationService extends GcmTaskService{

    public final static String BUNDLE_KEY_URL = "TAG_POST_MESSAGE_KEY_URL";
    public final static String BUNDLE_KEY_REQUEST_BODY = "TAG_POST_MESSAGE_KEY_REQUEST_BODY";

    public SendLocationService() {
        super();
    }

    @Override
    public int onRunTask(TaskParams params) {
        Bundle data = params.getExtras();
        post(data);
        // Zero is GcmNetworkManager.RESULT_SUCCESS, so this result never asks for a reschedule.
        return 0;
    }

    void post(Bundle data) {
        String url = data.getString(BUNDLE_KEY_URL);
        String requestBody = data.getString(BUNDLE_KEY_REQUEST_BODY);
        LocationReceiver.postJson(url, requestBody);
    }
}
