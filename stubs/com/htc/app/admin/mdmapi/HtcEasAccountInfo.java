package com.htc.app.admin.mdmapi;

/**
 * Stand-in for the HTC MDM API's Exchange ActiveSync account description.
 */
public class HtcEasAccountInfo {
    public HtcEasAccountInfo(String accountName, String emailAddress, String userName, String password,
            String serverAddress, String syncInterval, boolean sslEnable) {
    }
}
