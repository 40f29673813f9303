package com.galvinix.gateway.suricataCore.persistence;

import android.content.SharedPreferences;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

public class EncryptedPrefs {

    private static SharedPreferences prefs = SecuredPreferenceStore.getSharedInstance();

    public enum Str {
        /**
         * Every default is null, so get() returns null until set() is called.
         */
        PASSWORD(null),
        PASSCODE(null),
        FCM_TOKEN(null);

        private String defaultValue;

        Str(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String get() {
            return prefs.getString((this).name(), defaultValue);
        }

        public void set(String value) {
            // commit() writes synchronously and blocks the caller. The Prefs setters use apply()
            // instead.
            prefs.edit().putString((this).name(), value).commit();
        }

    }
}
