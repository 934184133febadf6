/*
 * Describes an HTTPS proxy connection whose trust setup is built by CertificateUtility. Call
 * setTrustedCerts and setUseDefaultCert before the first initTrust, because initTrust creates the
 * utility only once and later calls only update its alias and password. isValid then checks that
 * the trust setup matches that configuration. getTrustUtility fails until initTrust has succeeded.
 * Both HTTP and HTTPS map to its single endpoint.
 */
package com.lanrilor.gateway.connection;

import android.content.Context;

import com.lanrilor.gateway.GatewayException;
import com.lanrilor.gateway.settings.ProxyMode;
import com.lanrilor.gateway.settings.ProxyScheme;
import com.lanrilor.util.Strings;

import java.util.List;

/**
 * <p>Provides information about an HTTPS Connection.</p>
 */
public final class HttpsConnection extends ConnectionBase {
    private CertificateUtility trustUtility = null;
    private List trustedCerts = null;
    private boolean useDefaultCertFlag = false;
    
    public HttpsConnection(String host, int port)
    {
    	super(ProxyScheme.HTTPS, host, port, ProxyMode.HTTPS);
    }

    @Override
    public ConnectionEndpoint endpoint(ProxyScheme protocol) {
        ConnectionEndpoint endpoint = null;
        switch(protocol) {
            case HTTP:
                endpoint = this.endpoint;
                break;
            case HTTPS:
                endpoint = this.endpoint;
                break;
            default:
                break;
        }
        return endpoint;
    }

    public final void initTrust(Context context, String alias, String password) throws GatewayException {
        if(trustUtility == null) {
            // Created only on the first call. Changing the certificates or the flag later does not
            // affect the existing utility.
            trustUtility = CertificateUtility.create(context, useDefaultCertFlag, trustedCerts);            
        }
        if(trustUtility != null) {
            // Repeated calls replace the stored alias and password on the same utility.
            trustUtility.setCredentials(alias, password);
        }
    }
    
    public final void setTrustedCerts(List certs) {
        this.trustedCerts = certs;
    }
    
    public final void setUseDefaultCert(boolean useDefaultCert) {
        this.useDefaultCertFlag = useDefaultCert;
    }
    
    @Override
    public boolean isValid() {
        boolean ret = Strings.isNotEmpty(endpoint.getHost()) && endpoint.getPort() > 0;
        if(ret) {
            // pinned trust needs trust managers; otherwise none may be set
            boolean hasTrustedCerts = trustedCerts != null && trustedCerts.size() > 0;
            // Certificates supplied, or the flag false, require non-null trust managers. No
            // certificates with the flag true requires null trust managers, matching the
            // CertificateUtility path that builds no store. Either way, initTrust must have run.
            if(hasTrustedCerts || !useDefaultCertFlag) {
                ret = trustUtility != null && trustUtility.getTrustManagers() != null;
            } else {
                ret = trustUtility != null && trustUtility.getTrustManagers() == null;
            }
        }
        return ret;
    }
    
    /**
     * @return the trustUtility
     * @throws GatewayException
     */
    public CertificateUtility getTrustUtility() throws GatewayException {
        if(trustUtility == null) {
            // Code 1 means initTrust has not created a utility yet.
            throw new GatewayException(1, "initialization failed");        
        }
        return trustUtility;
    }
}
