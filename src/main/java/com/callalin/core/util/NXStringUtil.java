/*
 * isNull treats null and empty alike; a whitespace-only string counts as not null.
 */
package com.callalin.core.util;

public class NXStringUtil {
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }
}
