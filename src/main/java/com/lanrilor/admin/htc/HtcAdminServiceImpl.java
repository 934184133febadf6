/*
 * Serves the admin operations that arrive over the binder interface by forwarding each one to the
 * mdmApi object held by a shared HtcService, or to a DeviceAdminManager built over that service's
 * device policy manager. Each operation first checks that the service field it needs is non-null
 * and that HtcService.isCallerAuthorized() passes. If either check fails, boolean methods return
 * false and string methods return an empty string. Methods that wrap their delegated calls in a
 * try block log any exception and return false, so the caller sees a plain result rather than an
 * error.
 */
package com.lanrilor.admin.htc;

import com.lanrilor.admin.htc.deviceadmin.DeviceAdminManager;
import com.lanrilor.admin.util.Logger;
import com.htc.app.admin.mdmapi.HtcCertInfo;
import com.htc.app.admin.mdmapi.HtcEasAccountInfo;
import com.htc.app.admin.mdmapi.HtcVpnConfigInfo;

/**
 * The concrete class behind the abstract stub: the stub's onTransact unpacks each incoming parcel
 * and calls the matching method here.
 */
final class HtcAdminServiceImpl extends HtcAdminServiceStub {
  /**
   * The HtcService wrapper to which we will delegate most functionality.
   */
  final HtcService service;

  /**
   * Constructor takes given service as the link to which to delegate work.
   *
   * @param service The service to which we will delegate API calls.
   */
  HtcAdminServiceImpl(HtcService service) {
    this.service = service;
  }

  @Override
  public final boolean addEasAccount(
      String accountName,
      String emailAddress,
      String userName,
      String password,
      String serverAddress,
      String syncIntervalJava,
      boolean sslEnable) {
    // Becomes true only once the account has been handed to mdmApi without an exception.
    boolean result = false;

    // Both checks run before any argument is used, so a null mdmApi or a refused caller returns
    // false without a log entry.
    if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
      try {
        // Null values are passed to HtcEasAccountInfo as empty strings.
        HtcEasAccountInfo config = new HtcEasAccountInfo(
            (accountName != null ? accountName : ""),
            (emailAddress != null ? emailAddress : ""),
            (userName != null ? userName : ""),
            (password != null ? password : ""),
            (serverAddress != null ? serverAddress : ""),
            (syncIntervalJava != null ? syncIntervalJava : ""),
            sslEnable);
        // No return value of this call is inspected, so success means only that it returned
        // without throwing.
        service.mdmApi.addEasAccount(config);
        result = true;
      } catch (Exception e) {
        Logger.logError("An exception occurred while creating EAS account: " + e.getMessage());
      }
    }

    return result;
  }

  @Override
  public final boolean addVPN(
      String vpnName,
      String vpnUsername,
      String vpnPassword,
      String vpnServerAddr,
      boolean l2tpSecretEnabled,
      String l2tpPsk,
      String userCaCertificateName,
      String userCertificateName,
      String groupId,
      String groupPsk,
      int vpnTypeValue
  ) {
    boolean result = false;

    // Unlike addEasAccount, the try also covers the guard and buildVpnConfig, so an exception from
    // either of them is logged too.
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        // The config is built by HtcService.buildVpnConfig, which deleteVPN shares, so adding and
        // deleting describe a VPN from the same eleven arguments.
        HtcVpnConfigInfo vpnConfig = HtcService.buildVpnConfig(
            vpnName,
            vpnUsername,
            vpnPassword,
            vpnServerAddr,
            l2tpSecretEnabled,
            l2tpPsk,
            userCaCertificateName,
            userCertificateName,
            groupId,
            groupPsk,
            vpnTypeValue);

        // A null result from buildVpnConfig yields false without calling mdmApi and without a log
        // entry.
        if (vpnConfig != null) {
          service.mdmApi.addVPN(vpnConfig);
          result = true;
        }
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a VPN configuration: " + e.getMessage());
    }

    return result;
  }

  /** Removes the given EAS account from the system.
   */
  @Override
  public final boolean deleteEasAccount(String syncKey) {
    boolean result = false;
    if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
      // A null or empty key is rejected before mdmApi is called. For example, syncKey "" returns
      // false and logs nothing.
      if (syncKey != null && syncKey.length() != 0) {
        try {
          service.mdmApi.deleteEasAccount(syncKey);
          result = true;
        } catch (Exception e) {
          Logger.logError("An exception occurred while deleting EAS account: " + e.getMessage());
        }
      }
    }
    return result;
  }

  @Override
  public final boolean deleteVPN(
      String vpnName,
      String vpnUsername,
      String vpnPassword,
      String vpnServerAddr,
      boolean l2tpSecretEnabled,
      String l2tpPsk,
      String userCaCertificateName,
      String userCertificateName,
      String groupId,
      String groupPsk,
      int vpnTypeValue
  ) {
    boolean result = false;

    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        // The VPN to remove is described by a config rebuilt from the same eleven arguments that
        // addVPN takes, not by its name alone.
        HtcVpnConfigInfo vpnConfig = HtcService.buildVpnConfig(
            vpnName,
            vpnUsername,
            vpnPassword,
            vpnServerAddr,
            l2tpSecretEnabled,
            l2tpPsk,
            userCaCertificateName,
            userCertificateName,
            groupId,
            groupPsk,
            vpnTypeValue);

        if (vpnConfig != null) {
          service.mdmApi.deleteVPN(vpnConfig);
          result = true;
        }
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a VPN configuration: " + e.getMessage());
    }

    return result;
  }

  @Override
  public final boolean disableDeviceAdministration() {
    // Starts as true, so once the guards pass the method reports success even when the admin was
    // already inactive and nothing was deactivated.
    boolean result = true;
    // This method needs devicePolicyManager as well as mdmApi, because the DeviceAdminManager is
    // built on devicePolicyManager.
    if (service.mdmApi == null || service.devicePolicyManager == null || !HtcService.isCallerAuthorized()) {
      result = false;
    } else {
      DeviceAdminManager deviceAdmin = new DeviceAdminManager(service.devicePolicyManager);
      // deactivate is called only on an active admin, and the result is true in both cases.
      if (deviceAdmin.isActive()) {
        deviceAdmin.deactivate();
      }
    }
    return result;
  }

  /**
   * Return an empty string if service has not been initialized or caller is not authorized.
   */
  @Override
  public final String getActiveSyncDeviceId() {
    String deviceId = "";
    if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
      // SyncIdReceiver holds the id, and mdmApi is queried only while that value is the empty
      // string.
      if (SyncIdReceiver.getActiveSyncDeviceId().equals("")) {
        // The return value of this call is not used. The result is whatever SyncIdReceiver holds
        // when it is read on the next line, and that may still be an empty string.
        service.mdmApi.getActiveSyncDeviceId();
      }
      deviceId = SyncIdReceiver.getActiveSyncDeviceId();
    }
    return deviceId;
  }

  /**
   * Return an empty string if the version is not known or caller is not authorized.
   */
  @Override
  public final String getEdmVersion() {
    String version = "";
    // Only edmVersion is checked here, not mdmApi, so the version can be returned even when mdmApi
    // is null.
    if (service.edmVersion != null && HtcService.isCallerAuthorized()) {
      version = service.edmVersion;
    }
    return version;
  }

  @Override
  public final boolean installCertificate(String strAlias, int nApp, int nType, int nFormat, byte[] cert) {
    boolean result = false;
    if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
      // The alias and the certificate bytes must both be non-empty. For example, a zero-length
      // cert array returns false without building an HtcCertInfo.
      if (strAlias != null && strAlias.length() != 0) {
        if (cert != null && cert.length != 0) {
          try {
            HtcCertInfo certInfo = new HtcCertInfo(strAlias, nApp, nType, nFormat, cert);
            service.mdmApi.installCertification(certInfo);
            result = true;
          } catch (Exception e) {
            Logger.logError("An exception occurred while adding a certificate: " + e.getMessage());
          }
        }
      }
    }
    return result;
  }

  @Override
  public final boolean isDeviceAdministrator() {
    if (service.mdmApi != null && service.devicePolicyManager != null && HtcService.isCallerAuthorized()) {
      // A new DeviceAdminManager is made on each call, and this class keeps no admin state between
      // calls.
      return new DeviceAdminManager(service.devicePolicyManager).isActive();
    }

    return false;
  }

  @Override
  public final boolean setIPSecHybridRSKVpn(String strVpnName, String strServerAddress, String strIPSecID) {
    boolean result = false;
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        // The typed VPN setters that follow share one pattern: they fill a blank HtcVpnConfigInfo
        // through a single typed setter and pass it to mdmApi.addVPN, forwarding their arguments
        // as given, nulls included.
        HtcVpnConfigInfo config = new HtcVpnConfigInfo();
        config.setIPSecHybridRSKVPN(strVpnName, strServerAddress, strIPSecID);
        service.mdmApi.addVPN(config);
        result = true;
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a IPSecHybridRS VPN configuration: " + e.getMessage());
    }

    return result;
  }

  @Override
  public final boolean setIPSecXauthPSKVpn(String strVpnName, String strServerAddress, String strIPSecPSK, String PPTPCHAPUserName) {
    boolean result = false;
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        HtcVpnConfigInfo config = new HtcVpnConfigInfo();
        config.setIPSecXauthPSKVPN(strVpnName, strServerAddress, strIPSecPSK, PPTPCHAPUserName);
        service.mdmApi.addVPN(config);
        result = true;
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a IPSecXauthPSK VPN configuration: " + e.getMessage());
    }

    return result;
  }

  @Override
  public final boolean setL2tpIPSecPSKVpn(String strVpnName, String strServerAddress, String strIPSecPSK, String PPTPCHAPSharedSecret, String PPTPCHAPUserName) {
    boolean result = false;
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        HtcVpnConfigInfo config = new HtcVpnConfigInfo();
        config.setL2TPIPSecPSKVPN(strVpnName, strServerAddress, strIPSecPSK, PPTPCHAPSharedSecret, PPTPCHAPUserName);
        service.mdmApi.addVPN(config);
        result = true;
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a L2tpIPSecPSK VPN configuration: " + e.getMessage());
    }

    return result;
  }

  @Override
  public final boolean setL2tpIPSecRSKVpn(String strVpnName, String strServerAddress, String strCACertName, String strPPTPCHAPSharedSecret, String strPPTPCHAPUserName) {
    boolean result = false;
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        HtcVpnConfigInfo config = new HtcVpnConfigInfo();
        // The third argument here is a CA certificate name, where setL2tpIPSecPSKVpn passes a
        // pre-shared key in the same position.
        config.setL2TPIPSecRSKVPN(strVpnName, strServerAddress, strCACertName, strPPTPCHAPSharedSecret, strPPTPCHAPUserName);
        service.mdmApi.addVPN(config);
        result = true;
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a L2tpIPSecPSK VPN configuration: " + e.getMessage());
    }

    return result;
  }

  @Override
  public final boolean setXauthRSKVpn(String strVpnName, String strServerAddress, String strUserCertName, String PPTPCHAPUserName) {
    boolean result = false;
    try {
      if (service.mdmApi != null && HtcService.isCallerAuthorized()) {
        HtcVpnConfigInfo config = new HtcVpnConfigInfo();
        config.setIPSecXauthRSKVPN(strVpnName, strServerAddress, strUserCertName, PPTPCHAPUserName);
        service.mdmApi.addVPN(config);
        result = true;
      }
    } catch (Exception e) {
      Logger.logError("An exception occurred while adding a IPSecXauthRSK VPN configuration: " + e.getMessage());
    }

    // As with the other typed setters, true means only that addVPN returned without throwing.
    return result;
  }
}
