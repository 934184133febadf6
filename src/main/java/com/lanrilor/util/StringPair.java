/*
 * Immutable holder for two strings, stored as given in first and second.
 */
package com.lanrilor.util;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String key, String value) {
        first = key;
        second = value;
    }
}
