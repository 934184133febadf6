package org.b.a.d.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the proxy engine's HTTP request: request line, headers in order and body.
 */
public class s {
    private final String method;
    private final String uri;
    private final String version;
    private final List<String[]> headers = new ArrayList<>();
    private byte[] content = new byte[0];

    public s(String method, String uri, String version) {
        this.method = method;
        this.uri = uri;
        this.version = version;
    }

    /** the request URI */
    public String i() {
        return uri;
    }

    /** a header's (first) value, or null */
    public String b(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /** whether the header is present */
    public boolean d(String name) {
        return b(name) != null;
    }

    /** removes a header */
    public void a(String name) {
        headers.removeIf(header -> header[0].equalsIgnoreCase(name));
    }

    /** adds a header */
    public void a(String name, String value) {
        headers.add(new String[] {name, value});
    }

    /** sets a header, replacing its values */
    public void b(String name, String value) {
        a(name);
        a(name, value);
    }

    /** the method */
    public r h() {
        return r.valueOf(method);
    }

    /** the protocol version */
    public z f() {
        return z.valueOf(version);
    }

    /** the body */
    public org.b.a.b.e g() {
        return () -> content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /** the head as sent on, with the given request target */
    public String head(String target) {
        StringBuilder head = new StringBuilder(method + " " + target + " " + version + "\r\n");
        for (String[] header : headers) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        return head.append("\r\n").toString();
    }
}
