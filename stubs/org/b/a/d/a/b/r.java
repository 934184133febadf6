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

    static r valueOf(String name) {
        return d.name.equals(name) ? d : e.name.equals(name) ? e : new r(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
