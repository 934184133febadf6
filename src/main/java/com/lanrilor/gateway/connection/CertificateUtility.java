/*
 * Builds an in-memory key store of trusted X.509 certificates and hands out a PinnedTrustManager
 * that checks servers against it. create chooses the source: a non-empty supplied list is loaded
 * as it is. With no list, the certificate bundled as a raw resource is loaded, unless the
 * default-certificate flag is set. In that case no store is built and getTrustManagers returns
 * null. PinnedTrustManager reads the keyStore field directly, while the alias and password given
 * to setCredentials are only stored here for callers.
 */
package com.lanrilor.gateway.connection;

import android.content.Context;

import com.lanrilor.core.IntegerResIds;
import com.lanrilor.gateway.GatewayException;
import com.lanrilor.util.LanriLorLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;

/**
 * <p>Utility used to set up and configure certs in SSL connections.</p>
 */
public final class CertificateUtility
{

	/**
	 * A raw List whose elements loadCertificates casts to X509Certificate one by one.
	 */
	private List certificates;
	/**
	 * Package-private so PinnedTrustManager can enumerate its aliases. It stays null on the
	 * default-certificate path.
	 */
	KeyStore keyStore;
    private boolean useDefaultCert;
	private Context context;
	private String keyAlias;
    private String keyPassword;

    private CertificateUtility(Context context, boolean useDefaultCert, List trustedCerts) {
        this.useDefaultCert = useDefaultCert;
        this.context = context;
        certificates = trustedCerts;
    }

    public static CertificateUtility create(Context context, boolean useDefaultCert, List trustedCerts)
            throws GatewayException {

        CertificateUtility cu = new CertificateUtility(context, useDefaultCert, trustedCerts);
		// A null list and an empty list are treated alike.
		boolean isTrustedCertNull = cu.certificates == null || cu.certificates.size() <= 0;
        if (cu.keyStore != null) {
			LanriLorLog.error("CertificateUtility::ConfigTrustStore() unable to initialize trust store ");
            throw new GatewayException(1, "Unable to initialize trust store");
        }

        // Entered when a context is present, or when there are no certificates and the default
        // flag is set. In that second case neither branch below runs, so no context is needed. A
        // null context in any other case raises code 2.
        if (isTrustedCertNull && cu.useDefaultCert || cu.context != null) {

            if (!isTrustedCertNull) {
				cu.loadCertificates(cu.certificates);
			} else if (!cu.useDefaultCert) {
				try {
            	    // Parses the bundled certificate and loads it as a one-element list. A parse
            	    // failure becomes GatewayException code 6.
            	    CertificateFactory cf = CertificateFactory.getInstance("X.509");
            	    InputStream inputStream = cu.context.getResources().openRawResource(IntegerResIds.gatewayCertificate);
            	    X509Certificate cert = (X509Certificate) cf.generateCertificate(inputStream);
            	    List certsList = new ArrayList();
            	    certsList.add(cert);
            	    cu.loadCertificates(certsList);
            	} catch (java.security.cert.CertificateException e) {
            	    LanriLorLog.errorWithThrowable("CertificateUtility::ConfigTrustStore() Unable to Parse Certificate", e);
            	    throw new GatewayException(6, "Unable to parse certificate" + e);
            	}
			}
        } else {
            throw new GatewayException(2, "Context can not be null");
		}

        return cu;
    }

    private void loadCertificates(List trustedCerts)
    {
        // Each call starts over, replacing any store built before.
        keyStore = null;
		if(trustedCerts != null) {
	
	        try {
	            // create an empty keystore of the default type
	            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
	            // Loading with a null stream initialises an empty store, which KeyStore requires
	            // before entries can be added.
	            keyStore.load(null);
	
	        } catch (NoSuchAlgorithmException e) {
	            LanriLorLog.errorWithThrowable("No such alogrithm exception.", e);
	        } catch (java.security.cert.CertificateException e) {
	        	LanriLorLog.errorWithThrowable("Certificate exception.", e);
	        } catch (IOException e) {
	        	LanriLorLog.errorWithThrowable("IOException. ", e);
	        } catch (KeyStoreException e) {
	            LanriLorLog.errorWithThrowable("KeyStore exception. ", e);
	        }
	
	        Iterator it = trustedCerts.iterator();
	        while (it.hasNext()) {
	            X509Certificate cert = (X509Certificate) it.next();
	            // Null elements in the list are skipped.
	            if (cert != null) {
	                // Importing the certificate chain into trusted KeyStore
	                String alias = cert.getSubjectX500Principal().getName();
	                try {
	                    keyStore.setCertificateEntry( alias, cert );
	                } catch (KeyStoreException e) {
	                    LanriLorLog.errorWithThrowable("Problem with trust store. ", e);
	                }
	            }
	        }
		}
    }

    public final void setCredentials(String keyAlias, String keyPassword) {
        this.keyAlias = keyAlias;
        this.keyPassword = keyPassword;
    }

	public final TrustManager[] getTrustManagers()
	{
		// A null store, as on the default-certificate path, yields null rather than an empty
		// array. HttpsConnection.isValid relies on this to tell the two setups apart.
		TrustManager[] managers = (keyStore == null) ?
                    null :
                    new TrustManager[]{ new PinnedTrustManager(this) };
        return managers;
	}

    public final synchronized String getKeyPassword()
    {
        return keyPassword;
    }

    public final String getKeyAlias()
    {
        return keyAlias;
    }
}
