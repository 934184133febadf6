/*
 * Decides whether the secure channel is active and removes the server's protection from responses.
 * isSignAndEncrypt requires both a fully configured ChannelConfig and the SIGN_AND_ENCRYPT level.
 * verifyAndDecrypt first opens the enveloped CMS message with the device private key, then checks
 * its signature against the server and root certificates and returns the inner message.
 */
package com.lanrilor.securechannel;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.error.LanriLorException;
import com.lanrilor.util.LanriLorLog;

import java.io.File;
import java.io.IOException;

/**
 * Encrypts and decrypts messages being sent using the secure channel.
 */
public final class MessageCrypto {

    /**
     * Package-visible so that EncryptedRequest can read the same config through crypto.config.
     */
    ChannelConfig config;

    public MessageCrypto(ChannelConfig config) {
        this.config = config == null ? new ChannelConfig() : config;
    }

    public final boolean isSignAndEncrypt() {
        return config.isConfigured() && config.getSecurityLevel() == SecurityLevel.SIGN_AND_ENCRYPT;
    }

    /** Decrypts a secure channel response and verifies its signature. */
    public final byte[] verifyAndDecrypt(byte[] message) throws LanriLorException {

        if (!config.isConfigured()) {
            // An unconfigured channel yields an empty array rather than null.
            return new byte[0];
        }

        byte[] decryptedMessage = null;
        File deviceIdentityFile = new File(config.getIdentity().second);

        if (message != null && message.length > 0 && deviceIdentityFile.exists()) {
            // Decrypt
            OpenSSLCryptUtil.getInstance();
            decryptedMessage = OpenSSLCryptUtil.decryptEnvelopedCms(message, config.getIdentity().second,
                    LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
        }

        File signingCert;
        byte[] verifiedMessage = null;

        try {
            signingCert = OpenSSLCryptUtil.getRootCertFile();
            File f = new File(config.getServerCertPath());

            // Verification runs only on a non-empty decrypted message with both certificate files
            // on disk.
            if (decryptedMessage != null && decryptedMessage.length > 0 && signingCert.exists() && f.exists()) {
                // Verify signature and get message
                OpenSSLCryptUtil.getInstance();
                verifiedMessage = OpenSSLCryptUtil.verifySignatureAndGetMessage(decryptedMessage, config.getServerCertPath(), signingCert.getAbsolutePath());
            }

            LanriLorLog.debug("aw_Verify_Signature_And_Get_Message: Message decrypted.");

        } catch (IOException e) {

        }

        // Null whenever decryption or verification produced nothing, including when loading the
        // root certificate threw IOException.
        return verifiedMessage;


    }

}
