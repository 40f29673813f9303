/*
 * Keeps one OkHttpClient subclass instance, built with default settings when the class loads, and
 * returns it from getInstance.
 */
package com.galvinix.gatewaymobile.web_services;

import okhttp3.OkHttpClient;

public class GetOkHttpClient extends OkHttpClient {
    private static final GetOkHttpClient ourInstance = new GetOkHttpClient();

    private GetOkHttpClient() {
    }

    public static GetOkHttpClient getInstance() {
        return ourInstance;
    }
}
