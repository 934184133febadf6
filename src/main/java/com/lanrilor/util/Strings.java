/*
 * Single string check: true only for non-null, non-empty values.
 */
package com.lanrilor.util;

public final class Strings {
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
