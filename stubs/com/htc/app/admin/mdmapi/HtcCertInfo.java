package com.htc.app.admin.mdmapi;

/**
 * Stand-in for the HTC MDM API's certificate description.
 */
public class HtcCertInfo {
    public HtcCertInfo(String alias, int app, int type, int format, byte[] cert) {
    }
}
