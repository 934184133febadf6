/*
 * Decorates another POST request with the secure channel. Each call builds a MessageCrypto from
 * the shared config. When it reports sign-and-encrypt, the inner body is signed with the device
 * identity, enveloped for the server certificate and placed in a plist under the challenge key,
 * the endpoint becomes the stored channel URL, and successful responses are decrypted and verified
 * before they reach the inner request. In every other case the body, endpoint and response pass
 * straight through, while the content type always comes from the inner request.
 */
package com.lanrilor.securechannel;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.BinaryData;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.error.LanriLorException;
import com.lanrilor.http.AwPostRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.util.LanriLorLog;

import java.io.File;

/**
 * Wraps a request and, when the secure channel is set to sign-and-encrypt, signs and encrypts
 * its body and decrypts the response. Otherwise it passes through to the wrapped request.
 */
public final class EncryptedRequest extends AwPostRequest {

    private ChannelConfig config;
    private AwPostRequest innerRequest;
    /**
     * Replaced in the constructor by the inner request's challenge.
     */
    private String challenge = "Unassigned";

    /**
     * innerRequest must implement ChallengeSource, or the cast below throws ClassCastException; a
     * null config is replaced with a fresh, unconfigured one, which turns all crypto off.
     */
    public EncryptedRequest(ChannelConfig config, AwPostRequest innerRequest) {
        super(config != null ? config.getBaseUrl() : "");
        this.config = config == null ? new ChannelConfig() : config;
        this.innerRequest = innerRequest;
        this.challenge = ((ChallengeSource)innerRequest).getChallenge();
    }

    @Override
    public final void onResponseBody(byte[] response) {
        MessageCrypto crypto = new MessageCrypto(config);

        // Only a non-empty body with status 200 is decrypted; error statuses and empty bodies
        // reach the inner request unchanged.
        boolean unencrypted = response.length > 0 && getStatusCode() == 200;

        if (crypto.isSignAndEncrypt() && unencrypted) {
            try {
                response = crypto.verifyAndDecrypt(response);
            } catch (LanriLorException e) {
                // On a decoding error the response as it stood is passed on.
                LanriLorLog.errorWithThrowable("Couldn't decode the secure message!", e);
            }
        }

        innerRequest.onResponseBody(response);
    }

    @Override
    public final byte[] getRequestBody() {
        byte[] body = innerRequest.getRequestBody();

        // A null inner body is returned as null without any crypto.
        if (body != null) {
            MessageCrypto crypto = new MessageCrypto(config);
            if (crypto.isSignAndEncrypt()) {
                String challenge = this.challenge;

                // Without a challenge key or a complete config, the request is sent with an empty
                // body rather than the plain inner body.
                if (challenge == null || challenge.length() == 0) {
                    return new byte[0];
                }

                if (!crypto.config.isConfigured()) {
                    return new byte[0];
                }

                PlistDict messagePlist = new PlistDict();
                messagePlist.put("bundleId", crypto.config.getBundleId());
                messagePlist.put("uid", crypto.config.getDeviceUid());
                messagePlist.put("deviceType", "5");
                // configtypeid is added only when non-empty; an empty id leaves the key out
                // entirely.
                if (crypto.config.getConfigTypeId().length() > 0) {
                    messagePlist.put("configtypeid", crypto.config.getConfigTypeId());
                }

                byte[] signedMessage = null;
                byte[] encryptedMessage = null;
                byte[] messageData = null;

                // An empty inner body still produces the outer plist, with an empty string under
                // the challenge key.
                if (body != null && body.length > 0) {

                    File p12File = new File(crypto.config.getIdentity().first);
                    File pKeyFile = new File(crypto.config.getIdentity().second);

                    // Sign
                    if (p12File.exists() && pKeyFile.exists()) {
                        OpenSSLCryptUtil.getInstance();
                        // Signing needs both identity files on disk; the private key is opened
                        // with a value from LanriLorDevice.getSeedValue.
                        signedMessage = OpenSSLCryptUtil.createSignedCms(body, crypto.config.getIdentity().first,
                                crypto.config.getIdentity().second, LanriLorDevice.getSeedValue("VEVNUF9LRVkx"));
                    }

                    // Encrypt
                    File serverCertFile = new File(crypto.config.getServerCertPath());
                    // If signing produced nothing or the server certificate is missing, the
                    // challenge key maps to an empty string and no encrypted data is sent.
                    if (signedMessage != null && serverCertFile.exists()) {
                        OpenSSLCryptUtil.getInstance();
                        encryptedMessage = OpenSSLCryptUtil.createEnvelopedCms(signedMessage, crypto.config.getServerCertPath());
                        messagePlist.put(challenge, new BinaryData(encryptedMessage));
                    } else {
                        messagePlist.put(challenge, "");
                    }
                } else {
                    messagePlist.put(challenge, "");
                }

                String xmlString = "<plist>" + messagePlist.toXmlString() + "</plist>";
                messageData = xmlString.getBytes();
                return messageData;
            }
        }

        return body;
    }

    @Override
    public final String getContentType() {
        return innerRequest.getContentType();
    }

    @Override
    public final AwUrl createEndpoint() {
        MessageCrypto crypto = new MessageCrypto(config);
        if (crypto.isSignAndEncrypt()) {
            // In sign-and-encrypt mode the config's challenge holds the channel URL that setup
            // stored from the handshake, so every wrapped request goes to that one URL.
            return AwUrl.parse(this.config.getChallenge(), true);
        }
        else {
            return innerRequest.createEndpoint();
        }
    }

    @Override
    protected final int getSoTimeout() {
        return 300000;
    }

    @Override
    protected final int getConnectionTimeout() {
        return 300000;
    }
    
    @Override
    public final String toString() { return this.innerRequest.toString(); }
}
