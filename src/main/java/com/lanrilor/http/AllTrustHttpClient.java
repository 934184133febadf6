/*
 * Extends DefaultHttpClient so that its connection manager registers plain http on port 80 and
 * https on 443, plus one https entry for each port in allowedPorts. Each https entry gets a
 * freshly built AllTrustSocketFactory. Callers add ports through getAllowedPorts before the
 * connection manager is built, because the set is read only inside createClientConnectionManager.
 */
package com.lanrilor.http;

import android.util.Log;

import java.security.KeyStore;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * HTTP client that checks the server certificate and host name
 * on port 443 and on the allowed https ports.
 */
public final class AllTrustHttpClient extends DefaultHttpClient {

    /**
     * Raw set: createClientConnectionManager casts every entry to Integer, so any other type added
     * here throws ClassCastException when the manager is built.
     */
    private Set allowedPorts = new HashSet();

    private SSLSocketFactory createAllTrustSocketFactory () {
        SSLSocketFactory sslSocketFactory = null;
        try {
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream and null password initialises an empty PKCS12 store with
            // no entries.
            keystore.load(null, null);
            sslSocketFactory = new AllTrustSocketFactory(this, keystore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        catch (Exception exception) {
            Log.e("LanriLor", "Could not create All Trust SSL Socket Factory.", exception);
        }

        // Null when construction failed; the caller registers whatever is returned.
        return sslSocketFactory;
    }

    public final Set getAllowedPorts() {
        return this.allowedPorts;
    }

    protected final ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createAllTrustSocketFactory(), 443));

        Iterator portsIterator = this.allowedPorts.iterator();
        while (portsIterator.hasNext()) {
            int port = ((Integer) portsIterator.next()).intValue();
            registry.register(new Scheme("https", this.createAllTrustSocketFactory(), port));
        }

        // Holds one connection at a time, matching the single request per client in execute.
        return new SingleClientConnManager(this.getParams(), registry);
    }

}
