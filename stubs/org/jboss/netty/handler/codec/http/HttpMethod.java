package org.jboss.netty.handler.codec.http;

/**
 * Stand-in for netty 3's HttpMethod.
 */
public final class HttpMethod {
    public static final HttpMethod POST = new HttpMethod("POST");
    public static final HttpMethod PUT = new HttpMethod("PUT");

    private final String name;

    private HttpMethod(String name) {
        this.name = name;
    }

    /**
     * Package-private here; netty's public valueOf rejects null.
     */
    static HttpMethod valueOf(String name) {
        return POST.name.equals(name) ? POST : PUT.name.equals(name) ? PUT : new HttpMethod(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
