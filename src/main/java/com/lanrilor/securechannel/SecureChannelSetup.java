/*
 * Runs the secure-channel handshake and returns the resulting ChannelConfig. setup works in a
 * fixed order, each step depending on the one before: fetch the server certificate and check-in
 * URL, store the certificate in app-private storage and validate it against the bundled root
 * certificate, create the device certificate and private key, then post the check-in and copy the
 * handshake's security level and channel URL into the config. The config being built lives in the
 * static currentConfig, which the private helpers read and update. A failure at any step logs the
 * reason and returns a fresh, unconfigured config.
 */
package com.lanrilor.securechannel;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.StringPair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Secure channel setup and agent-side security methods.
 */
public final class SecureChannelSetup {

    /**
     * Assigned at the start of every setup call; the helpers dereference it, so they must only run
     * inside setup.
     */
    private static ChannelConfig currentConfig;

    /**
     * Selects the log message that failSetup writes.
     */
    private enum SetupFailure {
        CERTIFICATE_REQUEST,
        UNTRUSTED_CERTIFICATE,
        CHECK_IN,
        DEVICE_IDENTITY,
    }

    /**
     * Returns null unless the request got status 200 and yielded certificate bytes plus a
     * non-empty check-in URL; a malformed endpoint is only logged, and the status check then
     * decides the outcome.
     */
    private static CertificateInfo requestCertificate(String certificateUrl) {

        LanriLorLog.debug("Perform certificate request");

        CertificateRequest request = new CertificateRequest(currentConfig.getBaseUrl(), currentConfig.getDeviceUid(), certificateUrl);

        try
        {
            request.execute();
        }
        catch (MalformedURLException e)
        {
            LanriLorLog.errorWithThrowable("The server certificate request endpoint was invalid.", e);
        }

        if (request.getStatusCode() == 200) {
            CertificateInfo certInfo = request.getCertificateInfo();
            boolean successful = (certInfo.certificateBytes != null && certInfo.checkInUrl != null && certInfo.checkInUrl.length() > 0);
            if (successful) {
                return request.getCertificateInfo();
            }
        }

        LanriLorLog.warn("Response was invalid.");
        return null;
    }

    private static HandshakeResult checkIn(CheckInRequest request) {

        LanriLorLog.debug("Register device ID");

        HandshakeResult handshake;

        try {
            request.execute();
        }
        catch (MalformedURLException e) {
            LanriLorLog.errorWithThrowable("The check-in URL is malformed.", e);
        }

        // This simplifies flow control.
        if (request.handshakeResult == null) {
            // Substituting EMPTY lets the single test below cover both a missing handshake and an
            // unmatched one.
            handshake = HandshakeResult.EMPTY;
        } else {
            handshake = request.handshakeResult;
        }

        // The reply must have status 200 and echo the challenge that CheckInRequest generated
        // while building its body; otherwise the level drops to NONE and null signals failure.
        if (request.getStatusCode() != 200 || !handshake.matchesChallenge(request.getChallenge())) {
            LanriLorLog.warn("Secure Channel checkin has failed! Reverting to insecure communication.");
            currentConfig.setSecurityLevel(SecurityLevel.NONE);
            handshake = null;
        }

        return handshake;
    }

    /**
     * Downgrades the shared config to NONE but returns a new ChannelConfig, so a failed setup
     * hands back no partial state.
     */
    private static ChannelConfig failSetup(SetupFailure failureReason) {
        LanriLorLog.warn("Secure channel setup failed, check the server logs.");
        switch (failureReason) {
            case CERTIFICATE_REQUEST:
                LanriLorLog.warn("Certificate request message was unsuccessful.");
                break;
            case UNTRUSTED_CERTIFICATE:
                LanriLorLog.warn("The server certificate is untrusted.");
                break;
            case CHECK_IN:
                LanriLorLog.warn("Check-in message failed.");
                break;
            case DEVICE_IDENTITY:
                LanriLorLog.warn("Could not create device identity.");
                break;
            default:
                break;
        }

        currentConfig.setSecurityLevel(SecurityLevel.NONE);
        return new ChannelConfig();
    }

    public static ChannelConfig setup(String baseUrl, String bundleId, String deviceUid, String certificateUrl, AssetManager assetMgr, Context context) {

        LanriLorLog.verbose("Setup secure channel");
        // Each call starts from a fresh config with security level NONE.
        currentConfig = new ChannelConfig();

        // Missing input returns that unconfigured config at once, with no network request and no
        // failure log.
        if (baseUrl == null || baseUrl.length() == 0) {
            return currentConfig;
        }

        if (deviceUid == null || deviceUid.length() == 0) {
            return currentConfig;
        }

        if (certificateUrl == null || certificateUrl.length() == 0) {
            return currentConfig;
        }

        if (bundleId == null || bundleId.length() == 0) {
            return currentConfig;
        }

        if (assetMgr == null) {
            return currentConfig;
        }

        currentConfig.setBaseUrl(baseUrl);
        currentConfig.setDeviceUid(deviceUid);
        currentConfig.setBundleId(bundleId);

        CertificateInfo certificateInfo;

        certificateInfo = requestCertificate(certificateUrl);
        if (certificateInfo == null)
            return failSetup(SetupFailure.CERTIFICATE_REQUEST);
        // Only a certificate that is both written and validated sets the server certificate path
        // in currentConfig.
        boolean certificateStored = storeCertificate(context, certificateInfo.certificateBytes); //storeCertificate helper will update secure channel config object.
        if (!certificateStored) {
            return failSetup(SetupFailure.UNTRUSTED_CERTIFICATE);
        }

        // Create the device identity once the server certificate has been verified.

        LanriLorLog.debug("Create device identity");
        boolean deviceIdentityCreated = true;
        // The device certificate and key files sit in the app's private files directory; their
        // paths become the identity pair (first the certificate, second the key) used by the
        // payload and crypto code.
        File deviceIdentityFile = new File(context.getFilesDir().getAbsolutePath() + "/signedCert.cer");
        File deviceKeyFile = new File(context.getFilesDir().getAbsolutePath() + "/certPkey.enc");

        String deviceCert = deviceIdentityFile.getAbsolutePath();
        String devicePKey = deviceKeyFile.getAbsolutePath();

        OpenSSLCryptUtil.getInstance();
        if (!OpenSSLCryptUtil.createDeviceIdentity(deviceCert, currentConfig.getDeviceUid(),
                devicePKey,
                LanriLorDevice.getSeedValue("VEVNUF9LRVkx"))) {
            LanriLorLog.warn("Failed generating device identity");
            deviceIdentityCreated = false;
        } else {
            StringPair identity = new StringPair(deviceIdentityFile.getAbsolutePath(), deviceKeyFile.getAbsolutePath());

            currentConfig.setIdentity(identity);
        }

        if (!deviceIdentityCreated) {
            return failSetup(SetupFailure.DEVICE_IDENTITY);
        }

        // Check-in needs the server certificate path and device identity set above, because the
        // payload is built from currentConfig.
        CheckInRequest checkInRequest = new CheckInRequest(currentConfig, certificateInfo.checkInUrl);
        HandshakeResult handshake;

        handshake = checkIn(checkInRequest);

        if (handshake == null)
            return failSetup(SetupFailure.CHECK_IN);

        // After a matched handshake the server's reply sets the level; the channel URL is stored
        // through setChallenge, which also makes isConfigured true when that URL is non-empty.
        currentConfig.setSecurityLevel(handshake.getSecurityLevel());
        currentConfig.setChallenge(handshake.getChannelUrl());
        LanriLorLog.verbose("Secure channel setup completed successfully");
        return currentConfig;
    }

    /**
     * Writes the bytes to serverCert.cer in private mode, replacing any earlier file, and then
     * validates the file it wrote.
     */
    private static boolean storeCertificate(Context context, byte[] certBytes) {

        boolean fileStored = false;
        LanriLorLog.debug("Store certificate");
        try {
            FileOutputStream out = context.openFileOutput("serverCert.cer", Context.MODE_PRIVATE);
            out.write(certBytes, 0, certBytes.length);
            out.flush();
            out.close();
        } catch (Exception e) {
            LanriLorLog.errorWithThrowable("Failed writing file", e);
            return fileStored;
        }

        File serverCertificateFile = new File(context.getFilesDir().getAbsolutePath() + "/serverCert.cer");

        if (certBytes != null) {
            boolean successful = verifyCertificate(serverCertificateFile);
            if (successful) {
                currentConfig.setServerCertPath(serverCertificateFile.getAbsolutePath());
                fileStored = true;
            }
        }

        return fileStored;
    }

    /**
     * False when the bundled root certificate can't be loaded or either file is missing; otherwise
     * OpenSSLCryptUtil.validateCertificate decides.
     */
    private static boolean verifyCertificate(File f) {

        boolean validCert = false;
        File rootCertificate = null;

        try {
            rootCertificate = OpenSSLCryptUtil.getRootCertFile();
        } catch (IOException e) {
            LanriLorLog.errorWithThrowable("The certificate that was bundled with the agent is corrupt.", e);
        }

        if (rootCertificate != null && rootCertificate.exists() && f.exists()) {
            OpenSSLCryptUtil.getInstance();
            validCert = OpenSSLCryptUtil.validateCertificate(f.getAbsolutePath(), rootCertificate.getAbsolutePath());
        }

        return validCert;
    }
}
