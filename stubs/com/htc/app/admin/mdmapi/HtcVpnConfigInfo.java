package com.htc.app.admin.mdmapi;

/**
 * Stand-in for the HTC MDM API's VPN configuration.
 */
public class HtcVpnConfigInfo {
    public void setConfigId(String configId) {
    }

    public void setUsername(String username) {
    }

    public void setPassword(String password) {
    }

    public void setVpnType(int type) {
    }

    public void setPPTPVPN(String name, String server, boolean encryption) {
    }

    public void setL2TPIPSecPSKVPN(String name, String server, String l2tpSecret, String ipsecIdentifier, String presharedKey) {
    }

    public void setL2TPIPSecRSKVPN(String name, String server, String l2tpSecret, String userCertificate, String caCertificate) {
    }

    public void setIPSecHybridRSKVPN(String name, String server, String caCertificate) {
    }

    public void setIPSecXauthPSKVPN(String name, String server, String ipsecIdentifier, String presharedKey) {
    }

    public void setIPSecXauthRSKVPN(String name, String server, String userCertificate, String caCertificate) {
    }
}
