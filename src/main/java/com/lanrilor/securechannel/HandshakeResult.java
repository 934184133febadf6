/*
 * Turns the server's check-in reply into the channel URL, security level and challenge. parse runs
 * a fixed chain: read the outer plist and its 'ack' data, decrypt that with the device private
 * key, verify the signature against the server certificate and the bundled root certificate, then
 * read three keys from the verified plist. A step that yields nothing causes the later steps to be
 * skipped, and parse ends with the shared EMPTY result. EMPTY's null fields make matchesChallenge
 * return false and getSecurityLevel report UNKNOWN.
 */
package com.lanrilor.securechannel;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.BinaryData;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.plist.PlistException;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.StringPair;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Parses the HTTP response for a check-in request message.
 */
public final class HandshakeResult {

    /**
     * Sentinel returned for every failed parse; all its fields are null.
     */
    public static final HandshakeResult EMPTY = new HandshakeResult(null, null, null);

    private final String channelUrl;
    private final SecurityLevel securityLevel;
    private final String challenge;

    // Use factory method.
    private HandshakeResult(String channelUrl, SecurityLevel securityLevel, String challenge)
    {
        this.channelUrl = channelUrl;
        this.securityLevel = securityLevel;
        this.challenge = challenge;
    }

    /**
     * Parses the response from the server when a check-in request is made: decrypts and verifies
     * the 'ack' payload and reads the challenge, channel URL and security level from it.
     * Returns {@link #EMPTY} if the response could not be processed.
     */
    public static HandshakeResult parse(String xml, StringPair identity, String serverCertPath)
    {
        byte[] signedBytes = null;
        byte[] encryptedBytes = null;
        byte[] decryptedBytes = null;
        PlistDict plist = new PlistDict();

        try {
            plist.parseXml(xml);
            encryptedBytes = ((BinaryData) plist.get("ack")).getData();
        } catch (SAXException e) {
        	LanriLorLog.errorWithThrowable("Error in parsing the handshake " +
                    "response from the server to a plist dictionary.", e);
        } catch (PlistException e) {
        	LanriLorLog.errorWithThrowable("Error in pulling the 'ack' " +
                    "key from the handshake response.", e);
        }

        // identity.second is the device private key file used to open the enveloped 'ack'.
        File deviceIdentityFile = new File(identity.second);

        if (encryptedBytes != null && deviceIdentityFile.exists()) {
            // Decrypt
            OpenSSLCryptUtil.getInstance();
            decryptedBytes = OpenSSLCryptUtil.decryptEnvelopedCms(encryptedBytes, identity.second,
                    LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
        }

        if (decryptedBytes != null) {

            // Parse verified bytes
            File signingCert;

            try {
                // The bundled root certificate anchors verification; if it cannot be loaded, the
                // IOException is ignored and the result ends as EMPTY.
                signingCert = OpenSSLCryptUtil.getRootCertFile();
                File f = new File(serverCertPath);
                if (signingCert.exists() && f.exists()) {
                    OpenSSLCryptUtil.getInstance();
                    signedBytes = OpenSSLCryptUtil.verifySignatureAndGetMessage(decryptedBytes, serverCertPath, signingCert.getAbsolutePath());
                }
            } catch (IOException e) {
            }
        }

        //Parsing the decrypted response to pick out important keys.
        if (signedBytes != null) {
            PlistDict responsePlist = new PlistDict();

            try {
                // A parse failure here is only logged, and the key lookups below still run.
                responsePlist.parseXml(new String(signedBytes));
            } catch (SAXException e) {
                LanriLorLog.errorWithThrowable("Error in creating plist dictionary " +
                        "from signed bytes.", e);
            }

            String channelUrl = "";
            String securityLevel = "";
            String challenge = "";

            try {
                challenge = (String)responsePlist.get("challenge");
                channelUrl = (String)responsePlist.get("channelUrl");
                securityLevel = (String)responsePlist.get("security");
                LanriLorLog.debug("Security level is " + securityLevel);
                // The security string is matched ignoring case: e.g. "signEncrypt" or
                // "SIGN_AND_ENCRYPT" give SIGN_AND_ENCRYPT, "none" gives NONE, and anything else
                // gives UNKNOWN.
                return new HandshakeResult(channelUrl, SecurityLevel.fromName(securityLevel), challenge);
            } catch (PlistException e) {
                LanriLorLog.errorWithThrowable("Error in pulling values from the " +
                        "response plist dictionary.", e);
            }
        }

        return HandshakeResult.EMPTY;
    }

    // NOTE: No validation checks here.
    public final String getChannelUrl() { return channelUrl; }

    /**
     * Accepts only a result that has a non-empty channel URL, a security level other than UNKNOWN,
     * and a challenge equal to the given one ignoring case; e.g. a stored "ab-12" matches "AB-12".
     */
    public final boolean matchesChallenge(String challenge) {
        return channelUrl != null &&
                !channelUrl.equals("") &&
                securityLevel != SecurityLevel.UNKNOWN &&
                challenge != null &&
                this.challenge.equalsIgnoreCase(challenge);
    }

    // NOTE: No validation against client configuration.
    public final SecurityLevel getSecurityLevel() {
        // EMPTY has a null level, so a failed parse reports UNKNOWN here.
        return securityLevel == null ? SecurityLevel.UNKNOWN : securityLevel;
    }
}
