package com.a.a.a.a;

/**
 * Stand-in for the PAC engine's script parser.
 */
public class e {
    public e(b source) {
    }

    /** FindProxyForURL(url, host) */
    public String a(String url, String host) throws c {
        throw new UnsupportedOperationException("stand-in not written yet");
    }
}
