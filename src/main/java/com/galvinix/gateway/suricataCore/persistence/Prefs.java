/*
 * Wraps one private SharedPreferences file, SURIKATA_PREFS, with typed enums whose constant names
 * are the storage keys and whose constructor argument is the value returned while a key is unset.
 * The file is opened once when the class loads, through App.Companion.get(), so that must return a
 * usable context before any constant is read. Every enum shares the same file, so renaming a
 * constant orphans its stored value, and two constants with one name in different enums would
 * clash on the same key. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.galvinix.gateway.suricataCore.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvinix.gateway.suricataCore.App;

public class Prefs {

    public static final String PREFS_NAME = "SURIKATA_PREFS";

    private static SharedPreferences prefs = App.Companion.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    public enum Bool {
        IS_AUTO_LOGIN(false),
        IS_FINGERPRINT_LOGIN(false),
        USE_PASSCODE(false),
        /**
         * Defaults to true so the very first read reports a first launch until something stores
         * false.
         */
        IS_FIRST_TIME_APP_LAUNCH(true),
        IS_SIREN_ENABLED(true);

        private boolean defaultValue;

        Bool(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            return prefs.getBoolean((this).name(), defaultValue);
        }

        public void set(boolean value) {
            prefs.edit().putBoolean((this).name(), value).apply();
        }
    }

    public enum Str {
        LAST_LOCATION_LAT("0.0"),
        LAST_LOCATION_LONG("0.0"),
        /**
         * An unset provider reads as an empty string rather than null.
         */
        LAST_LOCATION_PROVIDER("");

        private String defaultValue;

        Str(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String get() {
            return prefs.getString((this).name(), defaultValue);
        }

        public void set(String value) {
            prefs.edit().putString((this).name(), value).apply();
        }
    }

    /**
     * Inside Prefs, an unqualified Long names this enum, not java.lang.Long, so boxed longs here
     * need the full name.
     */
    public enum Long {
        ARM_0_DELAY_TS(0),
        ARM_1_DELAY_TS(0),
        ARM_2_DELAY_TS(0),
        ARM_3_DELAY_TS(0),
        STAY_0_DELAY_TS(0),
        STAY_1_DELAY_TS(0),
        STAY_2_DELAY_TS(0),
        /**
         * Every timestamp defaults to zero until a value is stored.
         */
        STAY_3_DELAY_TS(0);

        private long defaultValue;

        Long(long defaultValue) {
            this.defaultValue = defaultValue;
        }

        public long get() {
            return prefs.getLong((this).name(), defaultValue);
        }

        public void set(long value) {
            prefs.edit().putLong((this).name(), value).apply();
        }
    }

    public enum Int {
        /**
         * Defaults to -1, which isInitialized treats as "no panel chosen".
         */
        SELECTED_PANEL_ID(-1);

        private int defaultValue;

        Int(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        public int get() {
            return prefs.getInt((this).name(), defaultValue);
        }

        public void set(int value) {
            prefs.edit().putInt((this).name(), value).apply();
        }

        /**
         * Is true only when the stored id differs from -1; explicitly storing -1 therefore also
         * reads as not initialized.
         */
        public boolean isInitialized() {
            return get() != defaultValue;
        }
    }

    /**
     * Stores the text as a plain string; nothing here parses it, and an unset key reads as an
     * empty string.
     */
    public enum StrJson {
        LATEST_MEASUREMENTS("");

        private String defaultValue;

        StrJson(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String get() {
            return prefs.getString((this).name(), defaultValue);
        }

        public void set(String value) {
            prefs.edit().putString((this).name(), value).apply();
        }
    }

}
