package com.htc.app.admin.mdmapi;

import android.app.ActivityThread;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HTC MDM API (the device's, not rebuilt). It stands for one HTC device: it keeps
 * the EAS accounts (by account name), VPN configurations (by VPN name) and certificates (by alias)
 * handed to it, gives the device's EDM version, and answers getActiveSyncDeviceId as the device
 * does, by a broadcast to the app.
 */
public class HtcMdmApi {
    /** The stand-in device's EDM version. */
    public static String edmVersion = "2.0";
    /** The stand-in device's ActiveSync device id. */
    public static String activeSyncDeviceId = "HTC1A2B3C4D5E6F";
    /** False stands for a device without the MDM API: creating it then fails as loading it does there. */
    public static boolean present = true;

    public static final Map<String, HtcEasAccountInfo> easAccounts = new LinkedHashMap<>();
    public static final Map<String, HtcVpnConfigInfo> vpns = new LinkedHashMap<>();
    public static final Map<String, HtcCertInfo> certificates = new LinkedHashMap<>();

    /** The app the API works for; it reaches the app by broadcast. */
    private final Context context = ActivityThread.currentApplication();

    public HtcMdmApi(DevicePolicyManager devicePolicyManager) {
        if (!present) {
            throw new NoClassDefFoundError("com/htc/app/admin/mdmapi/HtcMdmApi");
        }
    }

    public String getEdmVersion() {
        return edmVersion;
    }

    public void addEasAccount(HtcEasAccountInfo account) {
        easAccounts.put(account.accountName, account);
    }

    public void deleteEasAccount(String accountName) {
        easAccounts.remove(accountName);
    }

    public void addVPN(HtcVpnConfigInfo config) {
        vpns.put((String) config.values.get(0), config);
    }

    public void deleteVPN(HtcVpnConfigInfo config) {
        vpns.remove(config.values.get(0));
    }

    /** The id comes back by broadcast, error code 3 (the device's "active sync device id" status). */
    public void getActiveSyncDeviceId() {
        Intent status = new Intent("com.htc.app.admin.dpm.action.DPM_ERROR_STATUS");
        status.putExtra("com.htc.app.admin.dpm.extra.ERROR_CODE", 3);
        status.putExtra("com.htc.app.admin.dpm.extra.ACTIVE_SYNC_DEVICE_ID", activeSyncDeviceId);
        context.sendBroadcast(status);
    }

    public void installCertification(HtcCertInfo cert) {
        certificates.put(cert.alias, cert);
    }
}
