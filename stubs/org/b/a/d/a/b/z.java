package org.b.a.d.a.b;

/**
 * Stand-in for the proxy engine's HTTP version.
 */
public final class z {
    public static final z b = new z("HTTP/1.0");

    private final String text;

    private z(String text) {
        this.text = text;
    }

    static z valueOf(String text) {
        return b.text.equals(text) ? b : new z(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
