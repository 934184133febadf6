package org.jboss.netty.handler.codec.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for netty 3's HttpRequest: request line, headers in order and body.
 */
public class HttpRequest {
    private final String method;
    private final String uri;
    private final String version;
    private final List<String[]> headers = new ArrayList<>();
    private byte[] content = new byte[0];

    public HttpRequest(String method, String uri, String version) {
        this.method = method;
        this.uri = uri;
        this.version = version;
    }

    /** the request URI */
    public String getUri() {
        return uri;
    }

    /** a header's (first) value, or null */
    public String getHeader(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /** whether the header is present */
    public boolean containsHeader(String name) {
        return getHeader(name) != null;
    }

    /** removes a header */
    public void removeHeader(String name) {
        headers.removeIf(header -> header[0].equalsIgnoreCase(name));
    }

    /** adds a header */
    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    /** sets a header, replacing its values */
    public void setHeader(String name, String value) {
        removeHeader(name);
        addHeader(name, value);
    }

    /** the method */
    public HttpMethod getMethod() {
        return HttpMethod.valueOf(method);
    }

    /** the protocol version */
    public HttpVersion getProtocolVersion() {
        return HttpVersion.valueOf(version);
    }

    /** the body */
    public org.jboss.netty.buffer.ChannelBuffer getContent() {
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
