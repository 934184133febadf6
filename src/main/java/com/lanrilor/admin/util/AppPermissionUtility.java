/*
 * Decides whether a package may use the service by comparing the public key of its first signing
 * certificate with the public keys of a fixed set of Base64-encoded X.509 certificates.
 * isPackageAuthorized drives the check: getPackageSignature fetches the package's signature bytes,
 * certificateToPublicKey parses both sides, and a byte-for-byte match of the encoded keys grants
 * access. Exceptions in any step are logged and end in a false result.
 */
package com.lanrilor.admin.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * Checks whether a package is signed with one of the trusted certificates.
 */
public final class AppPermissionUtility
{

    /**
     * Instance field, so each AppPermissionUtility holds its own array; entries are tried in order
     * and the first whose key matches ends the search.
     */
    String[] encodedCertificates = {
            "MIICUTCCAbqgAwIBAgIES2IHpTANBgkqhkiG9w0BAQUFADBtMRAwDgYDVQQGEwdVbmtub3duMRAwDgYDVQQIEwdVbmtub3duMRAwDgYDVQQHEwdVbmtub3duMREwDwYDVQQKEwhBaXJXYXRjaDEQMA4GA1UECxMHVW5rbm93bjEQMA4GA1UEAxMHVW5rbm93bjAeFw0xMDAxMjgyMTU0NDVaFw0zNzA2MTUyMTU0NDVaMG0xEDAOBgNVBAYTB1Vua25vd24xEDAOBgNVBAgTB1Vua25vd24xEDAOBgNVBAcTB1Vua25vd24xETAPBgNVBAoTCEFpcldhdGNoMRAwDgYDVQQLEwdVbmtub3duMRAwDgYDVQQDEwdVbmtub3duMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCb6dXyXFztqu+0UJrhhQ5JejJokKxntGLeJ/IiTxJzXYMqe13slO8bh5bSvOOCfHTTSakOeaI5E1jBAgs0+5v0s90VGKBkAHk+85/XpfuJarf8q66w7aIAc5FtB12SYONLLdCJXSVooOwmWY8bL16OWFH+RHm/gDf1hwXX4dEMjQIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAFeiL6z869Z8JVJvdNGOLC05GnozgceBbxdL9gAIJvW5jZ/J9wRYQiJijhiXG3mhDluhXkncqaT0IA8gjFyoYRosKL3S6FN6cT+o4XdfwXjWNGzfJ88jiOd12QaUOC8WAhxOMPr5jYYg72f1+a2jcNu9CawhsDWt4HEjSccI7t/M",
            "MIICXzCCAcigAwIBAgIETk17DjANBgkqhkiG9w0BAQUFADB0MQswCQYDVQQGEwJVUzEQMA4GA1UECBMHR2VvcmdpYTEQMA4GA1UEBxMHQXRsYW50YTESMBAGA1UEChMJQWlyLVdhdGNoMRQwEgYDVQQLEwtEZXZlbG9wbWVudDEXMBUGA1UEAxMOTWF0dGhldyBLZWVuZXIwHhcNMTEwODE4MjA1MDIyWhcNMzYwODExMjA1MDIyWjB0MQswCQYDVQQGEwJVUzEQMA4GA1UECBMHR2VvcmdpYTEQMA4GA1UEBxMHQXRsYW50YTESMBAGA1UEChMJQWlyLVdhdGNoMRQwEgYDVQQLEwtEZXZlbG9wbWVudDEXMBUGA1UEAxMOTWF0dGhldyBLZWVuZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIB5jh+ow3KYVyibOaWBB7u86jod3BXQOhlt6rOYTI6NHExgpAxM+bEu1M+62BIk4NzHfHTEq0BQZ4aW0TBghZskeczB+10QX5mhihkPCHjjPF8W/eiiAafV7t4UvUyrCDl8NubwjKo0WVS4rdPwhkwXVVuB505Mur5Q9sfiyF6xAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEAOir6ryoZmOy/nHevGzGRFuLmTGbTQcmSDuKDb/63P0hlUJE29zfRMgvPTcxL1Yn4HimTrpqqbnkw80ajDVxGAQs/n4zbowgPT8ugAWT1Be/CwGzU6ETZCpZuU91A5PSO8v1J8k3XRq1mDrEwoW5PI1ztOBQA88a+M4n97L3+2bA="
    };

    /**
     * Returns null instead of throwing when the bytes are not a parseable X.509 certificate, so
     * callers must check for null.
     */
    private static PublicKey certificateToPublicKey(byte[] certificate) {
        PublicKey pk = null;

        try {

            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X509");
            ByteArrayInputStream input = new ByteArrayInputStream(certificate);
            Certificate cert = certificateFactory.generateCertificate(input);

            pk = cert.getPublicKey();
        } catch (Exception e) {
            Logger.debug("AppPermissionUtility Certificate converting public key issue " +e.toString(),e);
        }
        return pk;
    }

    /**
     * Only the first entry of signatures is used; an unknown package or an empty signatures array
     * ends in null through the catch.
     */
    private static byte[] getPackageSignature(String packageName,
            PackageManager pm) {
        byte[] returnValue = null;
        try {
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            returnValue = info.signatures[0].toByteArray();

        } catch (Exception e) {
            Logger.debug("AppPermissionUtility Certificate info extraction issue " +e.toString(),e);
        }
        return returnValue;
    }

    /**
     * Compares public keys rather than whole certificates, so a package signed by a different
     * certificate over the same key still matches.
     */
    public boolean isPackageAuthorized(String clientPackageName,
            PackageManager packageManager) {
        boolean bRet = false;

        try {
            Logger.debug("AppPermissionUtility checking for package name "+clientPackageName);
            byte[] packageCertificate = getPackageSignature(clientPackageName,
                    packageManager);
            PublicKey appKey;

            if (packageCertificate != null) {
                for (String encodedCertificate : encodedCertificates) {

                    // Each stored certificate is decoded and parsed again on every call and every
                    // loop pass; an entry that fails to parse is skipped and the loop moves to the
                    // next one.
                    appKey = certificateToPublicKey(Base64.decode(encodedCertificate, Base64.DEFAULT));

                    if (appKey != null) {
                        Logger.debug("AppPermissionUtility base decoded");
                        // The package key is parsed again for each stored certificate that
                        // decodes.
                        PublicKey androidKey = certificateToPublicKey(packageCertificate);
                        if (androidKey != null) {
                            if (Arrays.equals(appKey.getEncoded(),
                                    androidKey.getEncoded())) {
                                bRet = true;
                                Logger.debug("AppPermissionUtility appKey match");
                                break;
                            }
                        } else {
                            // An unparseable package certificate cannot match any entry, so the
                            // loop ends here with bRet still false.
                            break;
                        }
                    }
                }

            }

        } catch (Exception e) {
           Logger.error("An exception occurred while determining access permission", e);
        }
        // Reached on every rejection, including a null signature and any caught exception.
        if (bRet == false)
        {
            Logger.debug("AppPermissionUtility appKey does not match");
            Logger.logError("unauthorized access");
        }

        return bRet;
    }
}
