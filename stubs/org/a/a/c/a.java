package org.a.a.c;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the shrunk commons-lang StringUtils the app carries; hands on to commons-lang3.
 */
public final class a {
    /** substringBeforeLast */
    public static String a(String str, String separator) {
        return StringUtils.substringBeforeLast(str, separator);
    }
}
