package com.lanrilor.http;

import com.lanrilor.core.Timestamp;
import com.lanrilor.util.LanriLorLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base class for the HTTP requests sent to the LanriLor server.
 */
public abstract class AwHttpRequest {

    // The value of the "x-aw-status" header which indicates a success.
    protected static String SUCCESS_STATUS_VALUE           = "1001";
    protected static String STATUS_HEADER_NAME     = "x-aw-status";
    /**
     * Http Response Status code.
     */
    int statusCode   = 0;

    /**
     * Address to the server, to which this HTTP Request is to be sent.
     */
    AwUrl endpoint         = null;

    /**
     * All HTTP Headers included in the response from the LanriLor server.
     */
    Header[] responseHeaders;

    /**
     * The User-Agent header value sent with the request; empty when none is set.
     */
    protected String userAgent;

    /**
     * The signed request object containing all the parameters that are foundational
     * to deriving the HMAC, which serves as our payload's mechanism for Authentication and
     * Authorisation.
     */
    protected SignedRequest signedRequest = null;

    /**
     * Contains all response data in raw form.
     */
    private byte[] responseBytes;

    /**
     * A null userAgent becomes empty, so execute can call length() on it and skip the User-Agent
     * header.
     */
    public AwHttpRequest(String userAgent) {
        this.userAgent = (userAgent == null) ? "" : userAgent;
    }

    public void setSignedRequest (SignedRequest request) {
        signedRequest = request;
    }

    /**
     * Reads to end of stream in 512-byte chunks and holds the whole body in memory. An empty body
     * gives a zero-length array, and onResponseBody is still called.
     */
    private void readResponseBody (InputStream stream) throws IOException {
        int size = 0;
        byte [] buffer = new byte[512];
        ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
        while ((size = stream.read(buffer)) != -1) {
            output.write(buffer, 0, size);
        }
        output.flush();
        responseBytes = output.toByteArray();
        onResponseBody(responseBytes);
    }

    /**
     * A failure while reading is logged and recorded as status 500. onResponseBody is then not
     * called, and responseBytes keeps its previous value.
     */
    public void handleOkResponse (HttpResponse response) {
        LanriLorLog.info("Http OK Status");
        HttpEntity entity = response.getEntity();
        try {
            InputStream inputStream = entity.getContent();

            Header encodingHeader = response.getFirstHeader("Content-Encoding");
            // Only gzip is unwrapped; any other Content-Encoding reaches readResponseBody as sent.
            if (encodingHeader != null && encodingHeader.getValue().equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            readResponseBody(inputStream);
        } catch (Exception ex) {
            // the entity is still released below
            LanriLorLog.errorWithThrowable("Error in reading the HTTP response body.", ex);
            this.statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
        } finally {
            if (entity != null) {
                try {
                    // Drains whatever is left of the entity, including after a failed read.
                    entity.consumeContent();
                } catch (IOException ex) {
                    LanriLorLog.errorWithThrowable("Error in cleaning up the HTTP entity.", ex);
                }
            }
        }
    }

    /**
     * Headers are added only when a ready signedRequest is set; otherwise the request goes out
     * unsigned.
     */
    private void addSignatureHeaders(HttpUriRequest req) {
        if (signedRequest == null || !signedRequest.isReady()) {
            return;
        }
        // Method, body and extra data must be set before computeSignature runs, because it reads
        // them all.
        signedRequest.setHttpMethod(getMethodName());

        prepareSignature();

        signedRequest.setExtraData(getSignedHost());
        // A single Timestamp feeds both the Date header and computeSignature, so the header and
        // the signed string carry the same time.
        signedRequest.timestamp = new Timestamp();
        BasicHeader[] headers = new BasicHeader[] {
                new BasicHeader("aw-auth-signature-version", signedRequest.signatureVersion),
                new BasicHeader("aw-auth-signature-method", "HMAC-SHA1"),
                new BasicHeader("aw-auth-realm", "device"),
                new BasicHeader("aw-device-uid", signedRequest.deviceUid),
                new BasicHeader("aw-auth-group-id", signedRequest.groupId),
                new BasicHeader("Date", signedRequest.timestamp.formatDate()),
                new BasicHeader("Authorization", signedRequest.deviceUid + ":" + signedRequest.computeSignature())
        };
        for (int i = 0; i < headers.length; i ++) {
            req.addHeader(headers[i]);
        }
    }

    protected abstract void prepareSignature();

    // HTTP Utility Methods

    protected abstract HttpUriRequest createDefaultRequest();
    protected abstract HttpUriRequest createRequest(String url);

    protected abstract String getMethodName();

    /**
     * Exceptions never leave this method. They are logged and recorded as status 500. The first
     * call builds the endpoint, and redirects call again with the stored endpoint.
     */
    public void execute() throws MalformedURLException {
        HttpClient httpClient = null;
        HttpUriRequest request = null;

        if (endpoint == null) {
            this.endpoint = createEndpoint();
            request = createDefaultRequest();
        } else {
            request = createRequest(endpoint.toString());
        }
        LanriLorLog.debug("Sending " + this + " to " + endpoint.toString());
        try{
            if (userAgent.length() > 0) {
                request.setHeader("User-Agent", userAgent);
            }

            Map<String, String> signedHeaders = Collections.emptyMap();
            if (signedHeaders != null) {
                for (Map.Entry<String, String> sheader : signedHeaders.entrySet()) {
                    request.addHeader(sheader.getKey(), sheader.getValue());
                }
            }

            addSignatureHeaders(request);
            applyTimeouts(request);

            if(request != null){
                // Only https endpoints with signing allowed use AllTrustHttpClient. Their port is
                // registered before execute so that ports other than 443 also get an https scheme.
                if (endpoint.isHttps() && endpoint.isSigningAllowed()) {
                    httpClient = new AllTrustHttpClient();

                    int port = endpoint.getPort();
                    ((AllTrustHttpClient) httpClient).getAllowedPorts().add(port);
                } else {
                    httpClient = new DefaultHttpClient();
                }

                // A response of any other type fails this cast and ends in the catch below with
                // status 500.
                BasicHttpResponse response = (BasicHttpResponse) httpClient.execute(request);

                if ( null == response ) {
                    this.statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;

                    return ; /* no point proceeding if NULL response */
                }

                this.statusCode = response.getStatusLine().getStatusCode();

                //Valid response
                boolean hasHandledResponse = false;
                // After a redirect, statusCode and responseHeaders hold the last response in the
                // chain.
                this.responseHeaders = response.getAllHeaders();

                LanriLorLog.info("Response code is: "+response.getStatusLine().getStatusCode());

                // The listed 2xx codes pass the body to handleOkResponse. For all other codes only
                // the status code and headers are kept.
                switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_ACCEPTED:
                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_PARTIAL_CONTENT:
                    handleOkResponse(response);
                    hasHandledResponse = true;
                    break;

                case HttpStatus.SC_MOVED_PERMANENTLY:
                case HttpStatus.SC_MOVED_TEMPORARILY:
                case HttpStatus.SC_TEMPORARY_REDIRECT:
                case HttpStatus.SC_SEE_OTHER:
                    handleRedirect(response);
                    hasHandledResponse = true;
                    break;

                case HttpStatus.SC_CONFLICT:
                    LanriLorLog.error("Http Conflict Status");
                    break;

                case HttpStatus.SC_UNAUTHORIZED:
                	LanriLorLog.error("Http UnAuthorised Status");
                    break;

                case HttpStatus.SC_FORBIDDEN:
                {
                    isAwStatusOk(response);
                }
                break;

                default:
                    LanriLorLog.error("Http Default Status");
                    LanriLorLog.error("AWHttpRequest: Response code"+response.getStatusLine().getStatusCode());
                    break;
                }

                if( !hasHandledResponse ) {
                    LanriLorLog.info("HTTP Response Status Code: "+ response.getStatusLine().getStatusCode());
                    LanriLorLog.info("HTTP Response Status Reason Phrase: "+ response.getStatusLine().getReasonPhrase());
                }


            }
        } catch (Exception ex) {
            LanriLorLog.errorWithThrowable("Error in sending or receving the HTTP message.", ex);
            this.statusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
        } finally {
            if (httpClient != null) {
                // A new client is made for every call, so shutting down its manager releases that
                // call's connection.
                httpClient.getConnectionManager().shutdown();
            }
        }


    }

    /**
     * When there are several Location headers the last one wins. Without one nothing is re-sent,
     * and statusCode stays the 3xx code. The signing permission carries over to the new endpoint.
     */
    private void handleRedirect (HttpResponse response) throws MalformedURLException {
        String redirectLocation = null;
        for (Header header : response.getAllHeaders()) {
            if (header.getName().equals("Location")) {
                redirectLocation = header.getValue();
            }
        }
        if (redirectLocation != null) {
            if(endpoint == null) {
                endpoint = AwUrl.parse(redirectLocation, false);
            }else {
                endpoint = AwUrl.parse(redirectLocation, endpoint.isSigningAllowed());
            }
            this.execute();
        }
    }
    /**
     * Only the first x-aw-status header counts. The name match is case-sensitive and the value
     * match is not. A missing header gives false.
     */
    public boolean isAwStatusOk (HttpResponse response) {
        for (Header header : response.getAllHeaders()) {
            if (header.getName().equals(STATUS_HEADER_NAME)) {
                return header.getValue().equalsIgnoreCase(SUCCESS_STATUS_VALUE);
            }
        }
        return false;
    }


    /**
     * Prepares the address to send this request to, for communication with
     * the LanriLor server.
     *
     * The address built here is also used for the signed host value of the
     * HTTP Signature for the request.
     *
     * @return the URL to send this request to.
     */
    public abstract AwUrl createEndpoint();

    /**
     * Requests without a body use these defaults; an empty body gives an empty body digest.
     */
    protected byte[] getRequestBody() {
        return new byte[0];
    }

    protected String getContentType() {
        return "";
    }

    /**
     * Hook for subclasses; by default the response body is ignored.
     */
    public void onResponseBody (byte[] bytes) {

    }

    /**
     * The allowed number of milliseconds to attempt to connect to the HTTP(s) server
     * before failing.
     */
    protected int getConnectionTimeout () {
        // 60000 ms is 60 seconds.
        return 60000;
    }

    /**
     * The allowed number of milliseconds to wait for data on the socket
     * before aborting the request.
     */
    protected int getSoTimeout () {
        return 60000;
    }

    /**
     * Applies the connection and socket timeouts to the request.
     */
    protected void applyTimeouts (HttpUriRequest request) {
        // Set on the request's own params, so each request can use its subclass's values.
        HttpParams params = request.getParams();
        LanriLorLog.info("Setting Timeout Values, Connection:" + this.getConnectionTimeout()
                + ", SO Timeout:" + this.getSoTimeout());
        HttpConnectionParams.setConnectionTimeout(params, this.getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, this.getSoTimeout());
    }

    /**
     * Always rebuilt from createEndpoint, not from the current endpoint field. The result is
     * lower-cased, e.g. Host.Example/Api becomes host.example/api.
     */
    public String getSignedHost () {
        return createEndpoint().buildAddress().toLowerCase();
    }

    /**
     * 0 until execute completes. 500 also covers a null response or any exception.
     */
    public int getStatusCode () {
        return statusCode;
    }

    @Override
    public String toString () {
        return getClass().getSimpleName();
    }
}
