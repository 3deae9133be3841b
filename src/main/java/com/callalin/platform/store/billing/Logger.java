/*
 * Billing log wrapper: debug lines print only after setDebugEnabled(true), while warnings always
 * print. The flag is static and shared by every caller.
 */
package com.callalin.platform.store.billing;

import android.util.Log;

public class Logger {
    private static boolean debugEnabled = false;

    public static void d(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
