/*
 * Each static method forwards its arguments unchanged to the function of the same name in the
 * core's UtilKt and returns its result, so behaviour lives in UtilKt and Java callers use a plain
 * class.
 */
package com.galvinix.gatewaymobile.global;

import android.view.View;

import com.galvinix.gateway.suricataCore.util.UtilKt;

/**
 * The app's static helpers, handed on to the core's util functions.
 */
public class Util {

    public static boolean isOreo() {
        return UtilKt.isOreo();
    }

    public static String getString(int resId) {
        return UtilKt.getString(resId);
    }

    public static int getColor(int resId) {
        return UtilKt.getColor(resId);
    }

    public static void showKeyboard(View inputView) {
        UtilKt.showKeyboard(inputView);
    }

    public static void closeKeyboard(View inputView) {
        UtilKt.closeKeyboard(inputView);
    }

    /**
     * defVal is handed on as the fallback; which strings count as unparseable is decided by
     * UtilKt.
     */
    public static int safeParse(String s, int defVal) {
        return UtilKt.safeParse(s, defVal);
    }

    public static boolean validateEmail(String email) {
        return UtilKt.validateEmail(email);
    }

    public static boolean isDeviceScreenLocked() {
        return UtilKt.isDeviceScreenLocked();
    }
}
