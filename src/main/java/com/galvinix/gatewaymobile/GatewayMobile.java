package com.galvinix.gatewaymobile;

import com.galvinix.gateway.suricataCore.App;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.TosData;
import com.google.firebase.FirebaseApp;

import java.util.Locale;

/**
 * The app's Application: the core App with its components, plus what the app's screens read
 * statically.
 */
public class GatewayMobile extends App {

    /**
     * The package name, the prefix of the app's own broadcast actions.
     */
    public static String currentPackage;

    /**
     * The latest terms of service the server announced; null until fetched.
     */
    public static TosData latestTOS;

    public static GatewayMobile getInstance() {
        return (GatewayMobile) App.Companion.get();
    }

    /**
     * The X-Crow-Language header value, the same the core sends.
     */
    public static String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void onCreate() {
        currentPackage = getPackageName();
        // Firebase's start-up provider does this where the merged manifest has it; App reads
        // Remote Config as it starts. The settings are the google_* / project_id strings.
        FirebaseApp.initializeApp(this);
        super.onCreate();
        // The terms the login checks the accepted ones against (FragmentSettings).
        NetworkManager.promise(NetworkManager.get().getAuthApi().getLatestTOS()).done(tos -> latestTOS = tos);
    }
}
