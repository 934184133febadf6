package com.htc.app.admin.mdmapi;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the HTC MDM API's VPN configuration (the device's, not rebuilt): keeps what it is
 * given. Each set*VPN call sets the VPN's form (the setter's name) and its values in the order given;
 * the first value is the VPN's name.
 */
public class HtcVpnConfigInfo {
    public String configId;
    public String username;
    public String password;
    public int vpnType = -1;
    public String form;
    public List<Object> values;

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVpnType(int type) {
        this.vpnType = type;
    }

    public void setPPTPVPN(String name, String server, boolean encryption) {
        set("PPTPVPN", name, server, encryption);
    }

    public void setL2TPIPSecPSKVPN(String name, String server, String l2tpSecret, String ipsecIdentifier, String presharedKey) {
        set("L2TPIPSecPSKVPN", name, server, l2tpSecret, ipsecIdentifier, presharedKey);
    }

    public void setL2TPIPSecRSKVPN(String name, String server, String l2tpSecret, String userCertificate, String caCertificate) {
        set("L2TPIPSecRSKVPN", name, server, l2tpSecret, userCertificate, caCertificate);
    }

    public void setIPSecHybridRSKVPN(String name, String server, String caCertificate) {
        set("IPSecHybridRSKVPN", name, server, caCertificate);
    }

    public void setIPSecXauthPSKVPN(String name, String server, String ipsecIdentifier, String presharedKey) {
        set("IPSecXauthPSKVPN", name, server, ipsecIdentifier, presharedKey);
    }

    public void setIPSecXauthRSKVPN(String name, String server, String userCertificate, String caCertificate) {
        set("IPSecXauthRSKVPN", name, server, userCertificate, caCertificate);
    }

    private void set(String form, Object... values) {
        this.form = form;
        this.values = Arrays.asList(values);
    }
}
