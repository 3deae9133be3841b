/*
 * Static helpers that give a random UUID string, test a string for null or zero length, and encode
 * a string's UTF-8 bytes as Base64 on a single line.
 */
package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.UUID;

public class Utility {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String base64EncodeStr(String value) {
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
