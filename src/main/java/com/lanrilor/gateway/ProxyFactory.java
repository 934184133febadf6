/*
 * Builds a ConnectionBase from stored SDK preferences and the AppTunnelingPoliciesV2 settings
 * group. It reads the tunnel flag and mode, fills a ProxyConfig for that mode, and then constructs
 * an HTTPS connection for MAG, an authenticated HTTP connection for the standard proxy, or an HTTP
 * connection carrying credentials for F5. The MAG path first fetches a client certificate through
 * a signed CertRequest and collects trusted X.509 certificates from Base64 settings before
 * initialising trust. Every path ends by storing the tunnel domain list on the connection as its
 * proxy host value.
 */
package com.lanrilor.gateway;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.gateway.clientcert.CertRequest;
import com.lanrilor.gateway.clientcert.GatewayConfig;
import com.lanrilor.gateway.connection.AuthenticatedHttpConnection;
import com.lanrilor.gateway.connection.ConnectionBase;
import com.lanrilor.gateway.connection.HttpConnection;
import com.lanrilor.gateway.connection.HttpsConnection;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ServerVersion;
import com.lanrilor.http.AwUrl;
import com.lanrilor.http.HmacSignedRequest;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextProvider;
import com.lanrilor.sdk.settings.SdkSettings;
import com.lanrilor.storage.PreferencesClient;
import com.lanrilor.util.LanriLorLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class ProxyFactory {
    /**
     * Throws GatewayException when tunnelling is off, the mode is unknown or the MAG certificate
     * cannot be fetched; a non-numeric mode or port setting throws NumberFormatException instead.
     */
    public static ConnectionBase createProxy(Context context) throws GatewayException {
        SDKContext provider = SdkContextProvider.getInstance();
        PreferencesClient preferencesClient = provider.getStorage();
        // Missing preferences default to empty strings, so later code sees "" rather than null.
        String hmacToken = preferencesClient.getString("hmacToken", "");
        String serverUrl = preferencesClient.getString("serverUrl", "");
        String groupId = preferencesClient.getString("groupId", "");
        String userAgent = preferencesClient.getString("userAgent", "");
        SdkSettings settings = SdkContextProvider.getInstance().getConfig();
        // A missing flag counts as false.
        boolean tunnelEnabled = parseBooleanOrFalse(settings.getValue("AppTunnelingPoliciesV2", "EnableAppTunnel"));
        int mode;
        // AppTunnelMode: 1 = MAG, 2 = F5, 3 = standard proxy
        switch (parseIntOrDefault(settings.getValue("AppTunnelingPoliciesV2", "AppTunnelMode"))) {
            case 1:
                mode = ProxyMode.MAG;
                break;
            case 2:
                mode = ProxyMode.F5;
                break;
            case 3:
                mode = ProxyMode.STANDARD;
                break;
            // A missing mode setting parses to -1 and lands here.
            default:
                mode = ProxyMode.NONE;
                break;
        }
        ProxyConfig config = new ProxyConfig(mode);
        // Checked after the mode is parsed, so a malformed mode value throws before this error can
        // be raised.
        if (!tunnelEnabled) {
            throw new GatewayException("No proxy enabled in settings");
        }
        // Domains stay null when the setting is absent.
        config.setDomains(settings.getValue("AppTunnelingPoliciesV2", "AppTunnelDomains"));
        config.setServerUrl(serverUrl);
        switch (mode) {
            case ProxyMode.MAG:
                config.setHost(settings.getValue("AppTunnelingPoliciesV2", "MAGProxyServer"));
                // A missing port setting stores -1, replacing the 2021 default.
                config.setPort(parseIntOrDefault(settings.getValue("AppTunnelingPoliciesV2", "MAGHttpsPort")));
                // The connection built below reads this setting again itself rather than taking it
                // from the config.
                config.setUsePublicSsl(parseBooleanOrFalse(settings.getValue("AppTunnelingPoliciesV2", "MAGUsePublicSSL")));
                break;
            case ProxyMode.STANDARD:
                boolean enabled = parseBooleanOrFalse(settings.getValue("AppTunnelingPoliciesV2", "EnableStandardProxy"));
                // When this flag is off, host and credentials stay unset, so the connection built
                // below is not valid and the gateway does not start.
                if (enabled) {
                    config.setHost(settings.getValue("AppTunnelingPoliciesV2", "ProxyUrl"));
                    // A missing port setting stores -1, replacing the 9090 default.
                    config.setPort(parseIntOrDefault(settings.getValue("AppTunnelingPoliciesV2", "ProxyPort")));
                    config.setUsername(settings.getValue("AppTunnelingPoliciesV2", "Username"));
                    config.setPassword(settings.getValue("AppTunnelingPoliciesV2", "Password"));
                    break;
                }
                break;
            case ProxyMode.F5:
                boolean enabledF5 = parseBooleanOrFalse(settings.getValue("AppTunnelingPoliciesV2", "EnableF5Integration"));
                // As in the standard branch, a false flag leaves host and credentials unset.
                if (enabledF5) {
                    config.setHost(settings.getValue("AppTunnelingPoliciesV2", "F5ProxyServer"));
                    // A missing port setting stores -1, replacing the 443 default.
                    config.setPort(parseIntOrDefault(settings.getValue("AppTunnelingPoliciesV2", "F5ProxyPort")));
                    config.setUsername(settings.getValue("AppTunnelingPoliciesV2", "F5Username"));
                    config.setPassword(settings.getValue("AppTunnelingPoliciesV2", "F5Password"));
                    break;
                }
                break;
            // Reached for NONE once the tunnel flag has passed.
            default:
                throw new GatewayException("No proxy enabled in settings");
        }
        ConnectionBase proxy;
        // getType() returns the mode chosen above, so this switch takes the same branch as the
        // previous one.
        switch (config.getType()) {
            case ProxyMode.MAG:
                // Fetched before the connection exists; a failed fetch throws and no connection is
                // built.
                String certificate = fetchClientCertificate(context, hmacToken, serverUrl, groupId, userAgent);
                proxy = new HttpsConnection(config.getHost(), config.getPort());
                String usePublicString = settings.getValue("AppTunnelingPoliciesV2", "MAGUsePublicSSL");
                // Boolean.parseBoolean returns false for null, so a missing setting passes false
                // to setUseDefaultCert.
                boolean usePublic = Boolean.parseBoolean(usePublicString);
                ((HttpsConnection) proxy).setUseDefaultCert(usePublic);
                List trustedCertificates = null;
                // Read with getValues and split on commas, each part being one Base64 certificate.
                String trustedCertsString = settings.getValues("AppTunnelingPoliciesV2", "MAGSslCertificate");
                // With no setting or an empty string the trusted list stays null rather than
                // empty.
                if (trustedCertsString != null && trustedCertsString.length() > 0) {
                    List parts = new ArrayList();
                    String[] certs = trustedCertsString.split(",");
                    for (String base64Cert : certs) {
                        X509Certificate cert = parseCertificate(base64Cert);
                        // Entries that fail to parse are skipped, so the list can end up empty.
                        if (cert != null) {
                            parts.add(cert);
                        }
                    }
                    trustedCertificates = parts;
                }
                ((HttpsConnection) proxy).setTrustedCerts(trustedCertificates);
                ((HttpsConnection) proxy).initTrust(context, certificate, context.getPackageName());
                break;
            case ProxyMode.STANDARD:
                proxy = new AuthenticatedHttpConnection(config.getHost(), config.getPort());
                break;
            case ProxyMode.F5:
                proxy = new HttpConnection(config.getHost(), config.getPort(), config.getServerUrl(), config.getUsername(), config.getPassword());
                ((HttpConnection) proxy).setRemotePort(((HttpConnection) proxy).getRemotePort());
                ((HttpConnection) proxy).setUsername(config.getUsername());
                ((HttpConnection) proxy).setPassword(config.getPassword());
                break;
            default:
                // Not reached for NONE, which the first switch already rejected.
                throw new IllegalArgumentException("Proxy type not supported");
        }
        // The domain list is stored as the connection's proxy host value.
        proxy.setProxyHost(config.getDomains());
        return proxy;
    }

    /**
     * Configures GatewayConfig from the server URL and group, attaches an HMAC-signed request,
     * runs it and returns the certificate text or throws GatewayException.
     */
    private static String fetchClientCertificate(Context context, String hmacToken, String serverUrl, String groupId, String userAgent) throws GatewayException {
        CertRequest request = new CertRequest(context, userAgent);
        GatewayConfig.applySettings(parseProxyHost(serverUrl));
        String activationCode = groupId;
        // The "NOT_SUPPORTED" group marker is sent as an empty activation code.
        if (groupId.equals("NOT_SUPPORTED")) {
            activationCode = "";
        }
        GatewayConfig.setAuthToken(serverUrl);
        GatewayConfig.setActivationCode(activationCode);
        if (ServerVersion.SEVEN_DOT_ONE_HOTFIX6.getLevel() >= ServerVersion.SIX_DOT_FIVE.getLevel()) {
            // An empty HMAC token aborts the fetch before any request is sent.
            if (TextUtils.isEmpty(hmacToken)) {
                throw new GatewayException("Invalid hmac token");
            }
            HmacSignedRequest signedRequest = new HmacSignedRequest(hmacToken, context.getApplicationContext().getPackageName(), LanriLorDevice.getDeviceUid(context));
            request.setSignedRequest(signedRequest);
        }
        // A malformed URL is only logged; the empty-certificate check below then decides the
        // outcome.
        try {
            request.execute();
        } catch (MalformedURLException e) {
            LanriLorLog.error("Malformed URL for Client cert request.");
        }
        String certificate = request.getCertificate();
        // Null and empty both fail.
        if (TextUtils.isEmpty(certificate)) {
            LanriLorLog.info("unable to fetch certificate ");
            throw new GatewayException("Unable tp fetch meg certificate");
        }
        LanriLorLog.info("ClientCertFetchTask:: Client cert fetched");
        // Marked only after a non-empty certificate has arrived.
        GatewayConfig.markInitialized();
        return certificate;
    }

    /**
     * Returns null when the X.509 factory cannot parse the decoded bytes, and the caller drops
     * such entries.
     */
    private static X509Certificate parseCertificate(String base64Cert) {
        byte[] bytes = Base64.decode(base64Cert, Base64.DEFAULT);
        InputStream inputStream = new ByteArrayInputStream(bytes);
        X509Certificate cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(inputStream);
            inputStream.close();
        } catch (Exception e) {
            LanriLorLog.error("CreateProxy", e.getMessage());
        }
        return cert;
    }

    private static AwUrl parseProxyHost(String serverUrl) {
        AwUrl awUrl = new AwUrl();
        String url = serverUrl;
        // Any string starting with "http" keeps its text; for example "httpbin.example" gets no
        // prefix, fails to parse and takes the fallback below.
        if (!serverUrl.startsWith("http") && !serverUrl.startsWith("https")) {
            url = "https://" + url;
        }
        try {
            URL serverAddUrl = new URL(url);
            awUrl.setHost(serverAddUrl.getHost());
            // Any protocol other than http maps to https.
            awUrl.setScheme(serverAddUrl.getProtocol().equals("http") ? "http" : "https");
            awUrl.setPort(serverAddUrl.getPort());
            return awUrl;
        } catch (MalformedURLException e) {
            // Fallback keeps the whole string as host, with port 443, scheme https and signing
            // turned on.
            awUrl.setHost(url);
            awUrl.setSigningEnabled(true);
            awUrl.setPort(443);
            awUrl.setScheme("https");
            return awUrl;
        }
    }

    /**
     * Null gives -1; a non-numeric string throws NumberFormatException.
     */
    private static int parseIntOrDefault(String intString) {
        if (intString != null) {
            return Integer.parseInt(intString);
        }
        return -1;
    }

    private static boolean parseBooleanOrFalse(String boolString) {
        if (boolString != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case.
            return Boolean.parseBoolean(boolString);
        }
        return false;
    }
}
