/*
 * Posts an XML activation request, built from GatewayConfig credentials and the device identifier,
 * to the gateway authentication endpoint and parses the XML reply for a certificate.
 * getRequestBody supplies the request body. createEndpoint supplies the URL from the host, port
 * and scheme held in GatewayConfig. The reply arrives through onResponseBody, which replaces the
 * parser field on each call. getCertificate reads that field, so it returns null until a body has
 * been received and parsed, and again whenever parsing threw a SAXException.
 */
package com.lanrilor.gateway.clientcert;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.http.AwPostRequest;
import com.lanrilor.http.AwUrl;
import com.lanrilor.util.LanriLorLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.xml.sax.SAXException;

public final class CertRequest extends AwPostRequest
{
    private CertResponseParser parser;
    private Context context;

    public CertRequest(Context context, String userAgent) {
        super(userAgent);
        this.context = context;
    }

    @Override
    protected final void applyTimeouts(HttpUriRequest request)
    {
        super.applyTimeouts(request);
        // Runs after the superclass timeouts are applied and sets the default proxy route to
        // ConnRouteParams.NO_HOST, so this request is sent without a default proxy.
        request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
    }

    @Override
    public final void onResponseBody(byte[] body)
    {
        // The body is decoded with the platform default charset, and surrounding whitespace is
        // trimmed before parsing.
        String response = new String(body).trim();
        LanriLorLog.verbose("Cert response received");

        parser = new CertResponseParser(response);
        try {
            parser.parse();
        } catch (SAXException ex) {
            // Dropping the parser on failure makes getCertificate return null rather than a partly
            // filled value.
            parser = null;
        }
    }

    @Override
    public final byte[] getRequestBody()
    {
        String packageName = context.getPackageName();
        // Only the username and activation code are escaped; the device id and package name are
        // inserted as they are.
        String xml = (new StringBuilder()).append("<test><Username>")
                .append(escapeXml(GatewayConfig.username))
                .append("</Username><ActivationCode>")
                .append(escapeXml(GatewayConfig.activationCode))
                .append("</ActivationCode><Udid>")
                .append(LanriLorDevice.getDeviceUid(context))
                .append("</Udid><DeviceType>")
                .append(5)
                .append("</DeviceType><BundleId>")
                .append(packageName).append("</BundleId><RequestingApp>")
                .append("")
                .append("</RequestingApp><AuthenticationType>")
                .append(4)
                .append("</AuthenticationType><AuthenticationGroup>")
                .append(packageName)
                .append("</AuthenticationGroup></test>").toString();

        LanriLorLog.verbose("Sending cert request");
        byte[] bytes;
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, so the catch
            // falls back to the platform default encoding.
            bytes = xml.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            LanriLorLog.error("Error sending certificate request using UTF-8 charset. Using default charset. Error :" +
                    ex.getMessage());
            bytes = xml.getBytes();
        }
        return bytes;
    }

    // Escapes characters that would otherwise break the XML request body
    private static String escapeXml(String value)
    {
        // Null passes through unchanged; otherwise TextUtils.htmlEncode replaces markup characters
        // with entities, so "a&b" becomes "a&amp;b".
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    public final String getContentType()
    {
        return "application/xml";
    }

    @Override
    public final AwUrl createEndpoint()
    {
        AwUrl url = GatewayConfig.buildConnection();
        url.setPath("/deviceservices/AuthenticationEndpoint.aws");
        return url;
    }

    @Override
    protected final int getSoTimeout()
    {
        // The socket timeout is given in milliseconds, so 60000 is 60 seconds.
        return 60000;
    }

    public final String getCertificate()
    {
        // Null before any response or after a failed parse; otherwise the certificate text joined
        // from every chunk the parser received.
        return parser == null ? null : parser.getCertificate();
    }
}
