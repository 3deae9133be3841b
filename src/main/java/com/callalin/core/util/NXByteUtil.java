/*
 * Lowercase hex with two digits per byte; masking with 0xff makes byte -1 print as ff instead of a
 * negative number.
 */
package com.callalin.core.util;

public class NXByteUtil {
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
