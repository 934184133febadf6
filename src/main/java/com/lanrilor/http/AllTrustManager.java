/*
 * Implements X509TrustManager and keeps references to a socket factory and a client. Both check
 * methods return without throwing for any certificate chain, and getAcceptedIssuers returns null.
 */
package com.lanrilor.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class AllTrustManager implements X509TrustManager {

    final AllTrustHttpClient client;
    final AllTrustSocketFactory socketFactory;

    AllTrustManager (AllTrustSocketFactory factory, AllTrustHttpClient client) {
        this.socketFactory = factory;
        this.client = client;
    }

    @Override
    public final void checkClientTrusted (X509Certificate[] certs, String authType) {

    }

    @Override
    public final void checkServerTrusted (X509Certificate[] certs, String authType) {

    }

    @Override
    public final X509Certificate[] getAcceptedIssuers () {
        return null;
    }

}
