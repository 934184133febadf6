package com.lanrilor.http;

/**
 * Representation of a Url that stores the scheme,
 * host, port and path separately.
 */
public class UrlBase {

    /**
     * -1 means not specified.
     */
    private int port = -1;

    private String scheme;

    private String host;

    private String path;

    public final void setPort(int port) {
        this.port = port;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme.replace(":", "");
        this.scheme = this.scheme.replace("/", "");
    }

    public final void setPath(String path) {
        if (!path.startsWith("/")) {
            this.path = "/" + path;
        } else {
            this.path = path;
        }
    }

    /**
     * Slashes are removed first. "host:8443" sets port 8443. "host:" or a non-numeric port keeps
     * the previous port, and text after a second colon is ignored.
     */
    public final void setHost(String host) {
        this.host = host.replace("/", "");

        if (this.host.contains(":")) {
            String []splitted = this.host.split(":");
            this.host = splitted[0];
            try {
                this.port = Integer.parseInt(splitted[1]);
            } catch (Exception ex) {
                // keeps the previous port when the given one is not a number
            }
        }
    }

    /**
     * @return -1 when not specified.
     */
    public final int getPort() {
        return port;
    }


    public final String buildAddress () {
        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append(host);
        // Ports 80 and 443, and an unset port (-1), are omitted: example.com, 8443, /a gives
        // "example.com:8443/a".
        if (port != 443 && port != 80 && port != -1) {
            addressBuilder.append(":")
                    .append(String.valueOf(port));
        }
        addressBuilder.append(path);
        return addressBuilder.toString();
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getHost() {
        return host;
    }

    @Override
    public String toString () {
        return scheme + "://" +buildAddress();
    }

}
