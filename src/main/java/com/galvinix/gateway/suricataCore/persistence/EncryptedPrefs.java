package com.galvinix.gateway.suricataCore.persistence;

import android.content.SharedPreferences;

import java.util.HashMap;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

public class EncryptedPrefs {

    private static SharedPreferences prefs = securedStore();

    /**
     * Where the secured store could not start (no AndroidKeyStore, App logged it), the values live
     * in memory for this process only, never in plain text on disk.
     */
    private static final HashMap<String, String> unsecured = new HashMap<>();

    private static SharedPreferences securedStore() {
        try {
            return SecuredPreferenceStore.getSharedInstance();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public enum Str {
        /**
         * Every default but the panic widget's password is null, so get() returns null until set()
         * is called; that password reads "-1" until then.
         */
        PASSWORD(null),
        PASSCODE(null),
        FCM_TOKEN(null),
        PANIC_ACCOUNT_PASS("-1");

        private String defaultValue;

        Str(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String get() {
            if (prefs == null) {
                return unsecured.containsKey(name()) ? unsecured.get(name()) : defaultValue;
            }
            return prefs.getString((this).name(), defaultValue);
        }

        public void set(String value) {
            if (prefs == null) {
                unsecured.put(name(), value);
                return;
            }
            // commit() writes synchronously and blocks the caller. The Prefs setters use apply()
            // instead.
            prefs.edit().putString((this).name(), value).commit();
        }

    }
}
