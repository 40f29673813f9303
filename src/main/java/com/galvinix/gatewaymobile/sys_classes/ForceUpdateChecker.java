/*
 * A caller builds it with with, adds a listener with onUpdateNeeded, then calls check, which reads
 * three values already held by the FirebaseRemoteConfig instance and does not fetch or activate
 * them. The required flag gates everything; when it is set, the configured version string is
 * compared as exact text with the installed versionName, and a mismatch hands the store URL to the
 * listener.
 */
package com.galvinix.gatewaymobile.sys_classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads the force-update settings from Firebase Remote Config. When an update is required and
 * the installed version differs from the current one, the listener gets the store URL.
 */
public class ForceUpdateChecker {

    private static final String TAG = "ForceUpdateChecker";

    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    /**
     * Returns this so calls chain; with no listener set, check makes no callback.
     */
    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // getBoolean gives false when no value exists for the key, so an unset flag skips the
        // check.
        if (!remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            return;
        }
        String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
        String appVersion = getAppVersion();
        String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);
        // Exact text comparison means "2.0" and "2.0.0" differ and any mismatch, older or newer,
        // triggers the callback. Example: configured "1.4" and installed "1.3" give a callback;
        // both "1.4" give none.
        if (!TextUtils.equals(currentVersion, appVersion) && onUpdateNeededListener != null) {
            onUpdateNeededListener.onUpdateNeeded(updateUrl);
        }
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            // An empty version never equals a non-empty configured one, so a failed lookup leads
            // to the callback when the flag is set.
            return "";
        }
    }
}
