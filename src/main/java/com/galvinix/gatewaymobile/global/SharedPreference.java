package com.galvinix.gatewaymobile.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in a preferences file of their own, so clearing it leaves the app's other
 * settings alone.
 */
public class SharedPreference {

    private static final String PREFS_NAME = "stream_camera";

    private final SharedPreferences sharedPreferences;

    public SharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /** Null when nothing is saved under the key. */
    public String getValueString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void clearSharedPreference() {
        sharedPreferences.edit().clear().apply();
    }
}
