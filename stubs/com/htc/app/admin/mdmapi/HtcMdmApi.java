package com.htc.app.admin.mdmapi;

import android.app.admin.DevicePolicyManager;

/**
 * Stand-in for the HTC MDM API (the device's, not rebuilt).
 */
public class HtcMdmApi {
    public HtcMdmApi(DevicePolicyManager devicePolicyManager) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public String getEdmVersion() {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void addEasAccount(HtcEasAccountInfo account) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void deleteEasAccount(String accountName) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void addVPN(HtcVpnConfigInfo config) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void deleteVPN(HtcVpnConfigInfo config) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void getActiveSyncDeviceId() {
        throw new UnsupportedOperationException("stand-in not written yet");
    }

    public void installCertification(HtcCertInfo cert) {
        throw new UnsupportedOperationException("stand-in not written yet");
    }
}
