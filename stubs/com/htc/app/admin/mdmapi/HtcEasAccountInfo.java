package com.htc.app.admin.mdmapi;

/**
 * Stand-in for the HTC MDM API's Exchange ActiveSync account description (the device's, not
 * rebuilt): keeps what it is given.
 */
public class HtcEasAccountInfo {
    public final String accountName;
    public final String emailAddress;
    public final String userName;
    public final String password;
    public final String serverAddress;
    public final String syncInterval;
    public final boolean sslEnable;

    public HtcEasAccountInfo(String accountName, String emailAddress, String userName, String password,
            String serverAddress, String syncInterval, boolean sslEnable) {
        this.accountName = accountName;
        this.emailAddress = emailAddress;
        this.userName = userName;
        this.password = password;
        this.serverAddress = serverAddress;
        this.syncInterval = syncInterval;
        this.sslEnable = sslEnable;
    }
}
