/*
 * Supplies TLS sockets to AllTrustHttpClient's https schemes from its own SSLContext, which trusts
 * the platform's default certificate authorities. The layered createSocket wraps an existing
 * connection in TLS and then runs the client-set hostname verifier, so a name mismatch surfaces as
 * an IOException from socket creation.
 */
package com.lanrilor.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class AllTrustSocketFactory extends SSLSocketFactory {

    SSLContext sslContext;
    final AllTrustHttpClient owner;

    public AllTrustSocketFactory (AllTrustHttpClient allTrustHttpClient, KeyStore keyStore) throws
        KeyManagementException,
        KeyStoreException,
        NoSuchAlgorithmException,
        UnrecoverableKeyException {
        super(keyStore);
        this.sslContext = SSLContext.getInstance("TLS");
        this.owner = allTrustHttpClient;
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory load the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        // Null key managers and a null random source leave both to the provider defaults.
        this.sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket () throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket (Socket socket, String host, int port, boolean autoClose) throws
        IOException {
        SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Checks the certificate names against host with the browser-compatible verifier that
        // AllTrustHttpClient sets.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

}
