package com.lanrilor.securechannel;

/**
 * Stores the checkInURL and signed certificate from the certificate request message.
 */
public final class CertificateInfo {

    public static final CertificateInfo EMPTY = new CertificateInfo(null, null); //Failure object.

    public byte[] certificateBytes;
    public final String checkInUrl;

    public CertificateInfo(byte[] certificateBytes, String checkInUrl) {
        this.certificateBytes = certificateBytes;
        this.checkInUrl = checkInUrl;
    }
}
