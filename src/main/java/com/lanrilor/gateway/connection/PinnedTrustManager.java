/*
 * Accepts a server certificate chain when any certificate in it carries the same public key as a
 * certificate in the owning CertificateUtility's key store. It then checks that each certificate
 * below the match is signed by the next one. Keys are compared as Base64 strings of their encoded
 * form. The owner's keyStore is read on every check, so it must be loaded before a handshake uses
 * this manager.
 */
package com.lanrilor.gateway.connection;

import android.util.Base64;

import com.lanrilor.util.LanriLorLog;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {

    final CertificateUtility owner;

    PinnedTrustManager(CertificateUtility owner)
    {
        this.owner = owner;
    }
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType ) throws CertificateException {
       
        String sentKey;
        String localKey;

        Certificate certificate = null;
        boolean verified = false;
        int matchedIndex = -1;

        try {
            // walk the trusted certificates and compare their public keys with the sent chain
            String alias = null;
            // Aliases are visited in key store order. For each one the chain is scanned from index
            // 0, the server's own certificate, upward, and the first match ends both loops.
            Enumeration<String> aliases = owner.keyStore.aliases();
            while(aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                certificate = owner.keyStore.getCertificate(alias);
                // Only public keys are compared, so a certificate that carries a matching key
                // matches even if its other fields differ.
                localKey = Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
                for (int i = 0; i < chain.length; i++) {
                    X509Certificate cert = chain[i];
                    sentKey = Base64.encodeToString(cert.getPublicKey().getEncoded(), Base64.NO_WRAP);
                    if(localKey.equalsIgnoreCase(sentKey)) {
                        verified = true;
                        matchedIndex = i;
                        break;
                    }
                }
                if (verified) {
                    break;
                }
            }
        }
        catch (KeyStoreException e) {
            // A key store error is logged and leaves verified false, so the check below rejects
            // the chain.
            LanriLorLog.error("Could not retrieve DS root cert : " + e.getMessage());
        }


        // fail unless a sent public key matched one in the local store of trusted certs
        if (!verified) {
            LanriLorLog.error("No matches for a trusted public key.");
            throw new CertificateException("Invalid Server Certificate. Could not find trusted public key.");
        }

        // the server certificate must be signed, link by link, up to the certificate holding the trusted key
        verifyChainUpTo(chain, matchedIndex);

    }

    private static void verifyChainUpTo(X509Certificate[] chain, int index) throws CertificateException {
        // A match at index 2 verifies chain[0] with chain[1]'s key and chain[1] with chain[2]'s
        // key. A match at index 0 checks no signatures.
        for (int i = 0; i < index; i++) {
            try {
                chain[i].verify(chain[i + 1].getPublicKey());
            } catch (GeneralSecurityException e) {
                LanriLorLog.error("Server certificate chain signature check failed.");
                // Any signature or provider failure becomes a CertificateException thrown out of
                // checkServerTrusted, which rejects the server.
                throw new CertificateException("Invalid Server Certificate. Chain signature check failed.", e);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
