/*
 * Receives binder transactions for the admin service interface and turns each one into a call on
 * abstract methods that a subclass implements. Each numbered transaction checks the interface
 * token, reads its arguments from the parcel in a fixed order, calls the method, then writes a
 * no-exception marker followed by the result. Parcels carry no field names, so senders must write
 * arguments in exactly the order they are read here. Booleans travel as ints. Codes not handled
 * here fall through to Binder's own handling.
 */
package com.lanrilor.admin.htc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declared abstract, leaving the interface methods to a subclass such as HtcAdminServiceImpl.
 */
public abstract class HtcAdminServiceStub extends Binder implements IHtcAdminService {
	public HtcAdminServiceStub() {
		// Registering this object under the descriptor lets queryLocalInterface return it directly
		// to callers in the same process, so those calls skip parcels.
		attachInterface(this, "com.lanrilor.admin.htc.IHtcAdminService");
	}

	@Override
	public IBinder asBinder() {
		// The stub is its own binder, and this object is what clients receive.
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		// Transaction codes 1 to 14 stand for the interface's methods, and these numbers must
		// match the ones the calling side sends.
		switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the framework's descriptor query with the same string that
				// enforceInterface checks in each case below.
				reply.writeString("com.lanrilor.admin.htc.IHtcAdminService");
				return true;
			}
			case 1: {
				// enforceInterface throws SecurityException when the parcel's token does not
				// match, so a parcel meant for another interface never reaches the method.
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				boolean result = isDeviceAdministrator();
				// writeNoException goes first so that the caller's readException finds the status
				// before reading the value.
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 2: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				boolean result = disableDeviceAdministration();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 3: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String result = getEdmVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 4: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String result = getActiveSyncDeviceId();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 5: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String accountName = data.readString();
				String emailAddress = data.readString();
				String userName = data.readString();
				String password = data.readString();
				String serverAddress = data.readString();
				String syncIntervalJava = data.readString();
				// Any non-zero int reads as true, so a sent value of 2 enables SSL just as 1 does.
				boolean sslEnable = (data.readInt() != 0);
				boolean result = addEasAccount(accountName, emailAddress, userName, password,
						serverAddress, syncIntervalJava, sslEnable);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 6: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String syncKey = data.readString();
				boolean result = deleteEasAccount(syncKey);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 7: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String strAlias = data.readString();
				int nApp = data.readInt();
				int nType = data.readInt();
				int nFormat = data.readInt();
				// createByteArray reads a length-prefixed array and yields null for a null array,
				// in which case installCertificate returns false.
				byte[] cert = data.createByteArray();
				boolean result = installCertificate(strAlias, nApp, nType, nFormat, cert);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 8: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String vpnName = data.readString();
				String vpnUsername = data.readString();
				String vpnPassword = data.readString();
				String vpnServerAddr = data.readString();
				// The boolean is the fifth field, between the server address and the PSK, so the
				// sender must write it as an int at that point.
				boolean l2tpSecretEnabled = data.readInt() != 0;
				String l2tpPsk = data.readString();
				String userCaCertificateName = data.readString();
				String userCertificateName = data.readString();
				String groupId = data.readString();
				String groupPsk = data.readString();
				int vpnTypeValue = data.readInt();
				boolean result = addVPN(vpnName, vpnUsername, vpnPassword, vpnServerAddr, l2tpSecretEnabled, l2tpPsk,
						userCaCertificateName, userCertificateName, groupId, groupPsk, vpnTypeValue);
				reply.writeNoException();
				reply.writeInt((result) ? 1 : 0);
				return true;
			}
			case 9: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String vpnName = data.readString();
				String vpnUsername = data.readString();
				String vpnPassword = data.readString();
				String vpnServerAddr = data.readString();
				boolean l2tpSecretEnabled = data.readInt() != 0;
				String l2tpPsk = data.readString();
				String userCaCertificateName = data.readString();
				// Reads the same eleven fields in the same order as case 8.
				String userCertificateName = data.readString();
				String groupId = data.readString();
				String groupPsk = data.readString();
				int vpnTypeValue = data.readInt();
				boolean result = deleteVPN(vpnName, vpnUsername, vpnPassword, vpnServerAddr, l2tpSecretEnabled,
						l2tpPsk, userCaCertificateName, userCertificateName, groupId, groupPsk, vpnTypeValue);
				reply.writeNoException();
				reply.writeInt((result) ? 1 : 0);
				return true;
			}
			case 10: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				// Cases 10 to 14 each read only the three to five strings that their VPN type
				// needs and call the matching typed setter.
				String strVpnName = data.readString();
				String strServerAddress = data.readString();
				String strIPSecID = data.readString();
				boolean result = setIPSecHybridRSKVpn(strVpnName, strServerAddress, strIPSecID);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 11: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String strVpnName = data.readString();
				String strServerAddress = data.readString();
				String strIpsecPsk = data.readString();
				String pptpChapUserName = data.readString();
				boolean result = setIPSecXauthPSKVpn(strVpnName, strServerAddress, strIpsecPsk, pptpChapUserName);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 12: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String strVpnName = data.readString();
				String strServerAddress = data.readString();
				String strUserCertName = data.readString();
				String pptpChapUserName = data.readString();
				boolean result = setXauthRSKVpn(strVpnName, strServerAddress, strUserCertName, pptpChapUserName);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 13: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String strVpnName = data.readString();
				String strServerAddress = data.readString();
				String strIpsecPsk = data.readString();
				String pptpChapSharedSecret = data.readString();
				String pptpChapUserName = data.readString();
				boolean result = setL2tpIPSecPSKVpn(strVpnName, strServerAddress, strIpsecPsk,
						pptpChapSharedSecret, pptpChapUserName);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 14: {
				data.enforceInterface("com.lanrilor.admin.htc.IHtcAdminService");
				String strVpnName = data.readString();
				String strServerAddress = data.readString();
				String strCACertName = data.readString();
				String strPPTPCHAPSharedSecret = data.readString();
				String strPPTPCHAPUserName = data.readString();
				boolean result = setL2tpIPSecRSKVpn(strVpnName, strServerAddress, strCACertName,
						strPPTPCHAPSharedSecret, strPPTPCHAPUserName);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
		}
		// Other codes go to Binder.onTransact, which handles the standard system codes and returns
		// false for unknown ones.
		return super.onTransact(code, data, reply, flags);
	}
}
