/*
 * Holds the mutable state of one secure-channel session: server base URL, bundle id, device uid,
 * config type id, security level, device identity file paths, server certificate path, and the
 * channel value that is stored as the challenge. Setup fills it in step by step and the request
 * classes read it. Most string setters turn null into an empty string so that later length checks
 * don't fail.
 */
package com.lanrilor.securechannel;

import com.lanrilor.util.StringPair;

/**
 * Encapsulates channel settings used for the secure channel.
 */
public final class ChannelConfig {

    private SecurityLevel securityLevel;
    private String baseUrl;
    private String bundleId;
    private String deviceUid;
    private String configTypeId;
    private String challenge;
    /**
     * Pair of file paths: first is the device certificate and second the device private key, as
     * set by SecureChannelSetup.
     */
    private StringPair identity;
    private String serverCertPath;

    public ChannelConfig()
    {
        baseUrl = "";
        bundleId = "";
        deviceUid = "";
        challenge = "";
        configTypeId = "";
        securityLevel = SecurityLevel.NONE;
    }

    public final void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public final void setIdentity(StringPair identity) { this.identity = identity; }

    public final void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl == null ? "" : baseUrl; }

    /**
     * True only once the challenge, the device identity and the server certificate path are all
     * set, which SecureChannelSetup reaches only at the end of a successful setup; the security
     * level is not consulted here.
     */
    public final boolean isConfigured() {
        return challenge != null &&
                challenge.length() != 0 &&
                identity != null &&
                serverCertPath != null;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setBundleId(String bundleId) {
        // A null or empty id falls back to the agent's built-in bundle id.
        this.bundleId = bundleId == null || bundleId.length() == 0 ? "com.lanrilor.androidagent": bundleId;
    }

    public final String getBundleId() {
        return bundleId;
    }

    /**
     * Unlike the other string setters, this one stores null as given.
     */
    public final void setConfigTypeId(String configTypeId) { this.configTypeId = configTypeId;}

    public final String getConfigTypeId() {
        return configTypeId;
    }

    public final void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid == null ? "" : deviceUid;
    }

    public final String getDeviceUid() {
        return deviceUid;
    }

    /**
     * Setup stores the handshake's channel URL here, and EncryptedRequest uses it as the request
     * endpoint.
     */
    public final void setChallenge(String challenge) {
        this.challenge = challenge == null ? "" : challenge;
    }

    public final String getChallenge() {
        return challenge;
    }

    public final void setServerCertPath(String certPath) {
        this.serverCertPath = certPath;
    }

    public final SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public final StringPair getIdentity() {
        return identity;
    }

    public final String getServerCertPath() {
        return serverCertPath;
    }
}
