/*
 * Calls HtcService through its binder as a client would: each request writes the interface token
 * and arguments into a Parcel under the calling UID of a package installed with a chosen
 * signature, and the reply is read back. HtcMdmApi keeps accounts, VPNs and certificates in static
 * maps cleared before each test, so asserts read what a call stored. Trusted and unsigned callers,
 * the authorization rule and the VPN configs per type are covered.
 */
package com.lanrilor.admin.htc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.htc.app.admin.mdmapi.HtcMdmApi;
import com.htc.app.admin.mdmapi.HtcVpnConfigInfo;
import com.lanrilor.admin.htc.deviceadmin.DeviceAdministratorReceiver;
import com.lanrilor.admin.util.AppPermissionUtility;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtcServiceTest {
    /**
     * Interface descriptor: the bind intent's action and the first value of every request.
     */
    private static final String TOKEN = "com.lanrilor.admin.htc.IHtcAdminService";
    /**
     * Certificate bytes sent with code 7 and compared byte for byte with what was stored.
     */
    private static final byte[] CERT = {0x30, 0x03, 0x02, 0x01, 0x01};
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private IBinder binder;

    /** The arguments of binder codes 1-14, written as a client's proxy writes them. */
    private static Object[] args(int code) {
        // Values are listed in the order the service reads them; codes 11 to 14 name their VPN
        // after the code, such as "v11".
        switch (code) {
            case 5: return new Object[] {"work", "me@example.com", "me", "pw", "mail.example.com", "15", true};
            case 6: return new Object[] {"work"};
            case 7: return new Object[] {"ca", 1, 2, 3, CERT};
            case 8: case 9: return vpn("vpn1", 1);
            case 10: return new Object[] {"v10", "srv", "id"};
            case 11: case 12: return new Object[] {"v" + code, "srv", "psk", "user"};
            case 13: case 14: return new Object[] {"v" + code, "srv", "psk", "secret", "user"};
            default: return new Object[0];
        }
    }

    private static Object[] vpn(String name, int type) {
        // Eleven values ending in the VPN type; the boolean goes out as 1 or 0.
        return new Object[] {name, "user", "pw", "vpn.example.com", true, "psk", "caCert", "userCert", "group", "groupPsk", type};
    }

    @Before
    public void bind() {
        HtcMdmApi.easAccounts.clear();
        HtcMdmApi.vpns.clear();
        HtcMdmApi.certificates.clear();
        Intent intent = new Intent(TOKEN);
        binder = Robolectric.buildService(HtcService.class, intent).create().get().onBind(intent);
    }

    @Test
    public void aTrustedClientReachesTheDeviceThroughEachCode() throws Exception {
        callAs(4242, "com.example.trusted", trusted()[0]);
        assertEquals(HtcMdmApi.edmVersion, call(3).readString());
        assertTrue(ok(5));
        assertEquals("mail.example.com", HtcMdmApi.easAccounts.get("work").serverAddress);
        assertTrue(ok(6));
        assertTrue(HtcMdmApi.easAccounts.isEmpty());
        assertTrue(ok(7));
        assertArrayEquals(CERT, HtcMdmApi.certificates.get("ca").cert);
        // Each of types 0 to 2 is added under its own name and removed again, so the map is empty
        // before codes 10 to 14 run.
        for (int type = 0; type < 3; type++) {
            assertTrue(ok(8, vpn("vpn" + type, type)));
            assertEquals(type, HtcMdmApi.vpns.get("vpn" + type).vpnType);
            assertTrue(ok(9, vpn("vpn" + type, type)));
            assertTrue(HtcMdmApi.vpns.isEmpty());
        }
        for (int code = 10; code <= 14; code++) {
            assertTrue(ok(code, args(code)));
        }
        // The expected order is code order, which relies on the map keeping insertion order.
        List<String> forms = new ArrayList<>();
        for (HtcVpnConfigInfo config : HtcMdmApi.vpns.values()) {
            forms.add(config.values.get(0) + " " + config.form);
        }
        assertEquals(Arrays.asList("v10 IPSecHybridRSKVPN", "v11 IPSecXauthPSKVPN", "v12 IPSecXauthRSKVPN",
                "v13 L2TPIPSecPSKVPN", "v14 L2TPIPSecRSKVPN"), forms);

        // The first code-4 reply is ignored; only once the main looper has run what was posted
        // does a second call return the ActiveSync device ID.
        call(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HtcMdmApi.activeSyncDeviceId, call(4).readString());

        // Code 1 replies nonzero only while the receiver is an active admin; after code 2 succeeds
        // it replies zero again.
        assertFalse(ok(1));
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        assertTrue(ok(1));
        assertTrue(ok(2));
        assertFalse(ok(1));

        // Refused input replies zero and stores nothing: VPN type 3, a certificate with an empty
        // name or empty bytes, and removing an account with an empty name.
        assertFalse(ok(8, vpn("vpn3", 3)));
        assertFalse(ok(7, "", 1, 2, 3, CERT));
        assertFalse(ok(7, "ca2", 1, 2, 3, new byte[0]));
        assertFalse(ok(6, ""));
        assertEquals(5, HtcMdmApi.vpns.size());
        assertEquals(1, HtcMdmApi.certificates.size());
    }

    @Test
    public void anUnsignedClientGetsNothing() throws Exception {
        callAs(4343, "com.example.unsigned", null);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdministratorReceiver.class));
        for (int code = 1; code <= 14; code++) {
            Parcel reply = call(code, args(code));
            if (code == 3 || code == 4) {
                assertEquals("", reply.readString());
            } else {
                assertEquals(0, reply.readInt());
            }
        }
        assertTrue(HtcMdmApi.vpns.isEmpty() && HtcMdmApi.certificates.isEmpty());
        // Code 2 was sent in the loop too, yet the admin is still active.
        assertTrue(dpm.isAdminActive(new ComponentName(app, DeviceAdministratorReceiver.class)));
    }

    @Test
    public void onlyTheFirstPackageOfTheCallerSignedByATrustedKeyIsAuthorized() throws Exception {
        // UID 4444 has no packages, so it is refused.
        ShadowBinder.setCallingUid(4444);
        assertFalse(HtcService.isCallerAuthorized());
        callAs(4545, "com.example.second", trusted()[1]);
        assertTrue(HtcService.isCallerAuthorized());
        callAs(4646, "com.example.other", IOUtils.toByteArray(app.getResources().openRawResource(R.raw.gateway_certificate)));
        assertFalse(HtcService.isCallerAuthorized());
        // Only the first package of a UID is checked: here it is untrusted, so the call is refused
        // though the second package has a trusted key.
        shadowOf(app.getPackageManager()).setPackagesForUid(4747, "com.example.other", "com.example.second");
        ShadowBinder.setCallingUid(4747);
        assertFalse(HtcService.isCallerAuthorized());
    }

    @Test
    public void buildVpnConfigSetsTheFormOfTypes0To2Only() throws Exception {
        callAs(4242, "com.example.trusted", trusted()[0]);
        String[][] expected = {
            {"PPTPVPN", "[id, srv, true]"},
            {"L2TPIPSecPSKVPN", "[id, srv, psk, group, groupPsk]"},
            {"L2TPIPSecRSKVPN", "[id, srv, psk, caCert, userCert]"}};
        // ID, user name, password and type are copied as given, while form and values depend on
        // the type, e.g. type 0 keeps only ID, server and the boolean.
        for (int type = 0; type < 3; type++) {
            HtcVpnConfigInfo config = HtcService.buildVpnConfig("id", "user", "pw", "srv", true, "psk", "caCert", "userCert", "group", "groupPsk", type);
            assertEquals(Arrays.asList("id", "user", "pw", type), Arrays.asList(config.configId, config.username, config.password, config.vpnType));
            assertEquals(expected[type][0], config.form);
            assertEquals(expected[type][1], config.values.toString());
        }
        // Type 3 gives null, and so does type 0 for a UID with no authorized package.
        assertNull(HtcService.buildVpnConfig("id", "user", "pw", "srv", true, "psk", "ca", "cert", "group", "groupPsk", 3));
        ShadowBinder.setCallingUid(4444);
        assertNull(HtcService.buildVpnConfig("id", "user", "pw", "srv", true, "psk", "ca", "cert", "group", "groupPsk", 0));
    }

    private static byte[][] trusted() throws Exception {
        // Reads the private trusted-key list by reflection and Base64-decodes its first two
        // entries with default flags.
        Field field = AppPermissionUtility.class.getDeclaredField("encodedCertificates");
        field.setAccessible(true);
        String[] encoded = (String[]) field.get(new AppPermissionUtility());
        return new byte[][] {Base64.decode(encoded[0], 0), Base64.decode(encoded[1], 0)};
    }

    /**
     * Gives the UID one package with one signature, or none for null, and makes it the calling UID
     * for later transactions.
     */
    private void callAs(int uid, String packageName, byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (signature != null) {
            info.signatures = new Signature[] {new Signature(signature)};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * Without explicit arguments the code's defaults are sent; a nonzero int reply means success.
     */
    private boolean ok(int code, Object... args) throws Exception {
        return call(code, args.length == 0 ? args(code) : args).readInt() != 0;
    }

    private Parcel call(int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Token first, then arguments in the service's read order: strings as strings, booleans as
        // 1 or 0, ints as ints, anything else as a byte array.
        data.writeInterfaceToken(TOKEN);
        for (Object arg : args) {
            if (arg instanceof String) {
                data.writeString((String) arg);
            } else if (arg instanceof Boolean) {
                data.writeInt((Boolean) arg ? 1 : 0);
            } else if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeByteArray((byte[]) arg);
            }
        }
        assertTrue(binder.transact(code, data, reply, 0));
        // readException throws if the service replied with an exception, otherwise moves past the
        // header so the result is read next.
        reply.readException();
        return reply;
    }
}
