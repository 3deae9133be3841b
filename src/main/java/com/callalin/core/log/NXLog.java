/*
 * Logs debug and error messages under one fixed tag; String.valueOf prints a null message as the
 * text null.
 */
package com.callalin.core.log;

import android.util.Log;

public class NXLog {
    private static final String TAG = "NXToy";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
