package com.lanrilor.admin.htc;

import android.os.IInterface;

/**
 * This interface exposes the methods available to bound classes
 * 
 * @remarks There cannot be overloaded methods
 */
public interface IHtcAdminService extends IInterface {
  /**
   * Add VPN configuration to the device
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
   * @return boolean True if install succeded, false if not
   */
  public boolean addVPN(String configId, String vpnUsername,
      String vpnPassword, String vpnServerAddr, boolean l2tpSecretEnabled,
      String l2tpPsk, String userCaCertificateName, String userCertificateName, String groupId,
      String groupPsk, int vpnTypeValue);

  /**
   * Deletes a VPN configuration from the device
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
   * @return boolean True if delete succeded, false if not
   */
  public boolean deleteVPN(String configId, String vpnUsername,
      String vpnPassword, String vpnServerAddr, boolean l2tpSecretEnabled,
      String l2tpPsk, String userCaCertificateName,
      String userCertificateName, String groupId, String groupPsk,
      int vpnTypeValue);

  /**
   * installCertificate installs a certificate to a device
   * 
   * @param alias Name to be used for the certificate
   * @param credentialId the Type of credential that should be created
   * @param magics
   * @param flags
   * @param certData The bytes that should be stored
   * @return True if the install succeeds and false if not
   */
  public boolean installCertificate(String alias, int credentialId,
      int magics, int flags, byte[] certData);

  /**
   * addEasAccount adds a email account to the email client
   * 
   * @param accountName The name to id the account
   * @param emailAddress The email associated with this account
   * @param userName The user credential
   * @param password
   * @param serverAddress address of the exchange server
   * @param syncInterval
   * @param sslEnable
   * @return boolean True if email account was added successfully or false if failed
   */
  public boolean addEasAccount(String accountName, String emailAddress,
      String userName, String password, String serverAddress,
      String syncInterval, boolean sslEnable);

  /**
   * deleteEasAccount removes the email account associated with the ID passed in
   * 
   * @param accountName to delete
   * @return Boolean True if delete succeeded or False if delete failed
   */
  public boolean deleteEasAccount(String accountName);

  /**
   * Disables the device administration rights that were previously granted to
   * this service
   * 
   * @return True if disabling succeeded
   */
  public boolean disableDeviceAdministration();

  /**
   * Checks to see if the application is the active device administrator
   * 
   * @return True if this application is the active device administration
   */
  public boolean isDeviceAdministrator();

  /**
   * Returns the ActiveSync device ID as a string.
   */
  public String getActiveSyncDeviceId();

  /**
   * Same five string parameters as the RSK variant; only the method chosen decides PSK versus RSK.
   */
  public boolean setL2tpIPSecPSKVpn(String name, String serverAddress, String username, String password, String PSK);

  /**
   * Takes a PSK argument even though it sets up the RSK form.
   */
  public boolean setL2tpIPSecRSKVpn(String name, String serverAddress, String username, String password, String PSK);

  /**
   * Username and password only; there is no PSK argument.
   */
  public boolean setIPSecXauthPSKVpn(String name, String serverAddress, String username, String password);

  /**
   * Takes no password or PSK, unlike the other VPN setters.
   */
  public boolean setIPSecHybridRSKVpn(String aliasName, String serverAddress, String username);

  /**
   * Takes an ndid and a PSK but no password.
   */
  public boolean setXauthRSKVpn(String name, String serverAddress, String ndid, String PSK);

  /**
   * Returns the EDM version string.
   */
  public String getEdmVersion();

}
