package com.galvinix.gatewaymobile;

/**
 * The build constants an Android build would generate; the Maven build has none of its own.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galvinix.gatewaymobile";
}
