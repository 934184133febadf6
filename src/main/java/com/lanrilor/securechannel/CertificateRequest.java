/*
 * Fetches the server's certificate and check-in URL with a GET request to a fixed device-services
 * path on the certificate URL's host. The reply body is a plist XML whose 'certificate' data and
 * 'checkInURL' string are kept in a CertificateInfo. Callers read it through getCertificateInfo
 * after the request has executed, and get the shared EMPTY object when nothing was parsed.
 */
package com.lanrilor.securechannel;

import com.lanrilor.config.Flags;
import com.lanrilor.core.BinaryData;
import com.lanrilor.core.Preconditions;
import com.lanrilor.http.AwGetRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.plist.PlistException;
import com.lanrilor.util.LanriLorLog;

import org.xml.sax.SAXException;

/**
 * Handles the certificate request message. The server answers with its certificate and the
 * check-in URL.
 */
public final class CertificateRequest extends AwGetRequest {

    /**
     * Stays null until a response has been parsed fully, which is how getCertificateInfo tells a
     * failed exchange from a successful one.
     */
    private CertificateInfo certificateInfo = null;
    private String deviceUid = "";
    private final String certificateUrl;

    public CertificateRequest(String baseUrl, String deviceUid, String certificateUrl) {
        super(baseUrl);
        this.deviceUid = deviceUid;
        this.certificateUrl = certificateUrl;
    }

    @Override
    public final void onResponseBody(byte[] response) {

        Preconditions.requireNonNull(response);

        String xml = new String(response);

        // An empty body leaves certificateInfo null, so the caller sees EMPTY.
        if (xml.length() > 0) {

            if (Flags.isEnabled()) {
                LanriLorLog.debug("Response received from server:\r\n" + xml);
            }

            PlistDict plist = new PlistDict();

            try {
                plist.parseXml(xml);
                BinaryData certificate = (BinaryData)plist.get("certificate");
                String checkInUrl = (String)plist.get("checkInURL");

                certificateInfo = new CertificateInfo(certificate.getData(), checkInUrl);
            } catch (SAXException e) {
                LanriLorLog.errorWithThrowable("The passed XML was not valid.", e);
            } catch (PlistException e) {
                LanriLorLog.errorWithThrowable("The XML from the server is invalid.", e);
            }
        }
    }

    @Override
    public final AwUrl createEndpoint() {
        AwUrl parsed = AwUrl.parse(certificateUrl, true);
        parsed.setPath("/deviceservices/ConnectionEndPoint.aws");
        parsed.clearQueryParams();
        parsed.addQueryParam("uid", deviceUid);
        parsed.addQueryParam("deviceType", "5");
        return parsed;
    }

    public final CertificateInfo getCertificateInfo() {
        // Returns the EMPTY object rather than null, so callers must check its fields, as
        // SecureChannelSetup.requestCertificate does.
        return certificateInfo == null ? CertificateInfo.EMPTY : certificateInfo;
    }

    @Override
    protected final int getSoTimeout() {
        return 300000;
    }

    @Override
    protected final int getConnectionTimeout() {
        return 300000;
    }
}
