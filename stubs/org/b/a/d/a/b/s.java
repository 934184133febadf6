package org.b.a.d.a.b;

/**
 * Stand-in for the proxy engine's HTTP request.
 */
public interface s {
    /** the request URI */
    String i();

    /** a header's value */
    String b(String name);

    /** whether the header is present */
    boolean d(String name);

    /** removes a header */
    void a(String name);

    /** adds a header */
    void a(String name, String value);

    /** sets a header, replacing its values */
    void b(String name, String value);

    /** the method */
    r h();

    /** the protocol version */
    z f();

    /** the body */
    org.b.a.b.e g();
}
