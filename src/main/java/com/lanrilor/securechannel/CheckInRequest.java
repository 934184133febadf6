/*
 * Posts the encrypted check-in payload to the check-in URL from the certificate request, and turns
 * the server's reply into a HandshakeResult. Building the body records the payload's challenge, so
 * getChallenge is only meaningful after getRequestBody has run. SecureChannelSetup reads both
 * handshakeResult and that challenge after execute.
 */
package com.lanrilor.securechannel;

import com.lanrilor.core.Preconditions;
import com.lanrilor.http.AwPostRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.util.LanriLorLog;

/**
 * Sends the check-in message of the secure channel and parses the handshake result from the
 * server's response.
 */
public final class CheckInRequest extends AwPostRequest {

    /**
     * Stays null when the response body is empty.
     */
    HandshakeResult handshakeResult;
    ChannelConfig config;
    private final String checkInUrl;
    private String challenge;

    public CheckInRequest(ChannelConfig config, String checkInUrl) {
        super(config.getBaseUrl());
        this.config = config;
        this.checkInUrl = checkInUrl;
    }

    @Override
    public final void onResponseBody(byte[] response) {

        Preconditions.requireNonNull(response);

        String xml = new String(response);
        if (!xml.equals("")) {
            LanriLorLog.debug("Received from server:\r\n" + xml);
            // Decryption uses the device identity and verification uses the server certificate
            // path, both read from config when the response arrives.
            handshakeResult = HandshakeResult.parse(xml, config.getIdentity(), config.getServerCertPath());
        }
        else {
            LanriLorLog.debug("Empty response received from server.");
        }
    }

    @Override
    public final byte[] getRequestBody() {
        // A new payload, and with it a new challenge, is made every time the body is requested.
        CheckInPayload payload = CheckInPayload.create(config.getBundleId(), config.getIdentity());
        challenge = payload.getChallenge();
        return payload.encryptPayload(config.getDeviceUid(), config.getServerCertPath());
    }

    @Override
    public final String getContentType() { return "text/xml"; }

    @Override
    public final AwUrl createEndpoint() {
        return AwUrl.parse(checkInUrl, true);
    }

    public final String getChallenge() {
        return challenge;
    }

    @Override
    protected final int getSoTimeout() {
        return 300000;
    }

    @Override
    protected final int getConnectionTimeout() {
        return 300000;
    }
}
