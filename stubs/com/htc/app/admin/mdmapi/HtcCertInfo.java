package com.htc.app.admin.mdmapi;

/**
 * Stand-in for the HTC MDM API's certificate description (the device's, not rebuilt): keeps what
 * it is given.
 */
public class HtcCertInfo {
    public final String alias;
    public final int app;
    public final int type;
    public final int format;
    public final byte[] cert;

    public HtcCertInfo(String alias, int app, int type, int format, byte[] cert) {
        this.alias = alias;
        this.app = app;
        this.type = type;
        this.format = format;
        this.cert = cert;
    }
}
