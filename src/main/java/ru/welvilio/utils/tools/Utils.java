/*
 * Static helpers for hex-dumping byte arrays, sleeping without a checked exception, and looking up
 * a string resource by name.
 */
package ru.welvilio.utils.tools;

import android.content.Context;
import android.util.Log;

public class Utils {

    public static String byteArrayToHex(byte[] bytes) {
        return byteArrayToHex(bytes, "");
    }

    public static String byteArrayToHex(byte[] bytes, String spaceString) {
        if (bytes == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(spaceString);
            // %02x on a byte prints its unsigned value, so the bytes 0x0A and 0xFF with separator
            // ":" give "0a:ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only logged, so the caller simply returns.
            Log.e("Sleep", e.getMessage(), e);
        }
    }

    @SuppressWarnings("unused")
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        // getIdentifier yields 0 when no string has that name, and the name itself is then
        // returned.
        if (resId == 0) {
            return aString;
        } else {
            return context.getString(resId);
        }
    }

}
