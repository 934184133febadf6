package org.jboss.netty.handler.codec.http;

/**
 * Stand-in for netty 3's HttpVersion.
 */
public final class HttpVersion {
    public static final HttpVersion HTTP_1_0 = new HttpVersion("HTTP/1.0");

    private final String text;

    private HttpVersion(String text) {
        this.text = text;
    }

    /**
     * No parsing here; netty rejects malformed versions.
     */
    static HttpVersion valueOf(String text) {
        return HTTP_1_0.text.equals(text) ? HTTP_1_0 : new HttpVersion(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
