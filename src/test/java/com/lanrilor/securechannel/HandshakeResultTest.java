/*
 * Builds a device identity under the app's files directory, signs one acknowledgement plist either
 * with the root key or with the device's own key, envelopes it to the device certificate and wraps
 * it in a response plist. HandshakeResult.parse then reads that with the identity and a
 * certificate given as the root, and the test checks which challenge matches and the security
 * level.
 */
package com.lanrilor.securechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.StringPair;

import java.io.File;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check-in answer: only the challenge the device sent, signed under the root, is accepted. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeResultTest {

    /**
     * The acknowledgement carries challenge "c-1" and security "signEncrypt".
     */
    private static final byte[] ACK = ("<plist><dict><key>challenge</key><string>c-1</string><key>channelUrl</key>"
            + "<string>https://server/channel</string><key>security</key><string>signEncrypt</string></dict></plist>").getBytes();

    /**
     * The ack bytes go base64-encoded into a data value under the key "ack".
     */
    private static String response(byte[] ack) {
        return "<plist><dict><key>ack</key><data>" + Base64.getEncoder().encodeToString(ack) + "</data></dict></plist>";
    }

    @Test
    public void otherChallengeOrSignerIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenSSLCryptUtil.initialize(app);
        String root = OpenSSLCryptUtil.getRootCertFile().getAbsolutePath();
        String password = LanriLorDevice.getSeedValue("VEVNUF9LRVkx");
        StringPair identity = new StringPair(new File(app.getFilesDir(), "signedCert.cer").getAbsolutePath(),
                new File(app.getFilesDir(), "certPkey.enc").getAbsolutePath());
        assertTrue(OpenSSLCryptUtil.createDeviceIdentity(identity.first, "0123456789abcdef", identity.second, password));

        byte[] fromRoot = OpenSSLCryptUtil.createSignedCms(ACK, root, "stubs/keys/devicesvc-root.key", "");
        HandshakeResult result = HandshakeResult.parse(response(OpenSSLCryptUtil.createEnvelopedCms(fromRoot, identity.first)), identity, root);
        // The match ignores case: "C-1" is accepted and "c-2" refused.
        assertTrue(result.matchesChallenge("C-1"));
        assertFalse(result.matchesChallenge("c-2"));
        // "signEncrypt" gives SIGN_AND_ENCRYPT.
        assertEquals(SecurityLevel.SIGN_AND_ENCRYPT, result.getSecurityLevel());

        byte[] fromDevice = OpenSSLCryptUtil.createSignedCms(ACK, identity.first, identity.second, password);
        // Even with the device certificate passed as the root, the ack signed by the device does
        // not match "c-1".
        result = HandshakeResult.parse(response(OpenSSLCryptUtil.createEnvelopedCms(fromDevice, identity.first)), identity, identity.first);
        assertFalse(result.matchesChallenge("c-1"));
    }
}
