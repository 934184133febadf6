package org.b.a.d.a.b;

/**
 * Stand-in for the proxy engine's HTTP method.
 */
public final class r {
    public static final r d = new r("POST");
    public static final r e = new r("PUT");

    private final String name;

    private r(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
