package com.lanrilor.admin.htc;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanrilor.admin.util.AppPermissionUtility;
import com.lanrilor.admin.util.Logger;
import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.app.admin.mdmapi.HtcVpnConfigInfo;

/**
 * HtcService is the actual service activity providing management service on the
 * HTC device.
 * 
 */
public class HtcService extends Service {

  /**
   * MDM Api Object that this service will use to access the service settings of
   * the device
   */
  HtcMdmApi mdmApi = null;

  /**
   * Device Policy Manager that this service uses to reach the HTC MDM Api
   */
  DevicePolicyManager devicePolicyManager;

  /**
   * String that holds the EDM version derived from the mdmApi
   */
  String edmVersion = "";

  /**
   * Creates the configuration info required for deploying a VPN
   * 
   * @param configId associated with the VPN
   * @param vpnUsername
   * @param vpnPassword
   * @param vpnServerAddr
   * @param l2tpSecretEnabled boolean flag indicating if L2TP secret is enabled
   * @param l2tpPsk preshared key
   * @param userCaCertificateName
   * @param userCertificateName
   * @param groupId associated with the VPN
   * @param groupPsk preshared key of the group associated with the VPN
   * @param vpnTypeValue the int value of the type of VPN being installed
   *                 (0 PPTP, 1 L2TP/IPSec PSK, 2 L2TP/IPSec RSK)
   * @return HtcVpnConfigInfo object or null if the caller is not authorized or
   *         the method fails
   */
  static HtcVpnConfigInfo buildVpnConfig(final String configId,
      final String vpnUsername, final String vpnPassword,
      final String vpnServerAddr, final boolean l2tpSecretEnabled,
      final String l2tpPsk, final String userCaCertificateName,
      final String userCertificateName, final String groupId,
      final String groupPsk, final int vpnTypeValue) {
    HtcVpnConfigInfo vpnConfig = null;
    try {

      // Authorization comes first, so unauthorized callers get null before any HTC object is
      // built.
      if (!isCallerAuthorized()) {
          return null;
      }
      
      vpnConfig = new HtcVpnConfigInfo();
      vpnConfig.setConfigId(configId);
      vpnConfig.setUsername(vpnUsername);
      vpnConfig.setPassword(vpnPassword);

      // Any type other than 0, 1 or 2 yields null.
      switch (vpnTypeValue) {
      case 0:
        vpnConfig.setVpnType(0);
        // PPTP uses only the secret flag; the PSK, group and certificate arguments are ignored.
        vpnConfig.setPPTPVPN(configId, vpnServerAddr, l2tpSecretEnabled);
        break;
      case 1:
        vpnConfig.setVpnType(1);
        vpnConfig.setL2TPIPSecPSKVPN(configId, vpnServerAddr, l2tpPsk,
            groupId, groupPsk);
        break;
      case 2:
        vpnConfig.setVpnType(2);
        vpnConfig.setL2TPIPSecRSKVPN(configId, vpnServerAddr, l2tpPsk,
            userCaCertificateName, userCertificateName);
        break;
      default:
        vpnConfig = null;
        break;
      }
    } catch (NoSuchMethodError nsme) {
      // A missing HTC setter surfaces as NoSuchMethodError; it is reported as null instead of
      // propagating.
      String nsmeMsg = nsme.getMessage();
      Logger
          .logError("One of the required VPN HTC methods could not be found! "
              + nsmeMsg);
      vpnConfig = null;
    }

    return vpnConfig;
  }

  /**
   * Checks only the first package that shares the caller's UID against the embedded certificates.
   * Must run inside a binder call; otherwise getCallingUid returns this process's own UID.
   */
  static boolean isCallerAuthorized() 
  {
	  boolean bRet = false;
	  
	 
      int callingUid = Binder.getCallingUid();
      String [] callerPackages = HtcServiceApp.getAppContext().getPackageManager().getPackagesForUid(callingUid);
      // A null list means no package owns the UID, so access is denied.
      if (callerPackages!=null){
          AppPermissionUtility appPermission = new AppPermissionUtility();
          bRet = appPermission.isPackageAuthorized(callerPackages[0],HtcServiceApp.getAppContext().getPackageManager());
      }
      else{
          bRet = false;
          Logger.logError("unauthorized access");
      }

      
	  
	  return bRet;
  }
  /**
   * Returns the binder implementing the admin service for this service.
   * 
   * @return IBinder Object representing the admin service
   * @param intent unused
   */
  @Override
  public IBinder onBind(Intent intent) {
    return new HtcAdminServiceImpl(this);
  }

  /**
   * In the on create, all required initialization of the member variables is
   * done.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    try {
      if (devicePolicyManager == null) {
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
      }

      // A null devicePolicyManager after onCreate marks the service as unable to manage the
      // device.
      if (devicePolicyManager != null) {
        Logger.info("HTC EDM is available on this device!");
        mdmApi = new HtcMdmApi(devicePolicyManager);
        edmVersion = mdmApi.getEdmVersion();
      }
      else
      {
        Logger.info("HTC EDM is not supported on this device!");
        devicePolicyManager = null;
      }

    }catch (Error error) {
      // Errors thrown while building the HTC API are treated as an unsupported device rather than
      // crashing the service.
      Logger.info("HTC EDM is not supported on this device!");
      devicePolicyManager = null;
    }catch (Exception ex) {
      Logger.info("An exception occurred initializing HTC service: " + ex.getMessage());
      devicePolicyManager = null;
    }
  }

}
