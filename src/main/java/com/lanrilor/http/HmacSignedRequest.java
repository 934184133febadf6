package com.lanrilor.http;

import com.lanrilor.core.Preconditions;
import com.lanrilor.crypto.openssl.CryptoOperations;
import com.lanrilor.crypto.openssl.HashAlgorithm;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.LanriLorLog;

import java.io.File;

import org.spongycastle.util.encoders.Base64;

/**
 * Concrete implementation of an HMAC Signed Request.
 */
public final class HmacSignedRequest extends SignedRequest {

    private byte[] secretKey = null;
    private Object body = null;

    private CryptoOperations hmacEngine;

    /**
     * @param secretKey - The secret key used for the HMAC.
     * @param groupId - The group identifier sent with the request.
     * @param deviceUid - The deviceUid identifying the current device within the server.
     */
    public HmacSignedRequest (String secretKey, String groupId, String deviceUid){
        // These checks run outside a try, so anything they throw leaves this constructor, unlike
        // in the superclass.
        super(groupId, deviceUid);

        byte[] bSecretKey = secretKey.getBytes();

        Preconditions.requireNonEmpty(deviceUid);
        Preconditions.requireNonEmpty(groupId);

        hmacEngine = OpenSSLCryptUtil.getInstance();

        this.secretKey = (bSecretKey == null) ? new byte[0] : bSecretKey;

        this.groupId = (groupId == null) ? "" : groupId;

        this.deviceUid = deviceUid;

        this.deviceUidHeader = String.format(deviceUidHeaderFormat, deviceUid);
    }

    @Override
    final String computeSignature () {

        LanriLorLog.debug("Get request header");

        byte[] headerMessage = null;
        String retVal = "";

        try {
            String digestInput = new StringBuilder()
                .append(httpMethod + "\n")
                .append(contentMd5 + "\n")
                .append(contentType + "\n")
                .append(nonce + "\n")
                .append(timestamp.formatDate() + "\n")
                .append(canonicalResource + "\n")
                .append(canonicalHeaders + "\n")
                .append(ifMatch + "\n")
                .append(ifNoneMatch + "\n")
                .append(dateHeader + "\n")
                .append(deviceUidHeader)
                .append(extraData)
                .append(this.computeBodyDigest())

                .toString();

            headerMessage = digestInput.getBytes("UTF-8");

            // HMAC-SHA1 keyed with secretKey, Base64 encoded. On any exception the result is "",
            // and the Authorization header then ends in ":".
            retVal = new String(Base64.encode(hmacEngine.generateHmacSha1(headerMessage, this.secretKey)));

        } catch (Exception ex) {
            LanriLorLog.errorWithThrowable("The SHA1 Broke somehow. You should have a look.", ex);
        }

        return retVal;
    }

    /**
     * The Object body of this signed payload.
     *
     * Only File and byte[] bodies are included in the digest.
     */
    @Override
    public final void setBody(Object body) {
        this.body = body;
    }

    @Override
    public final void setBodyWithContentType(Object body, String contentType) {
        this.body = body;
        this.contentType = (contentType == null) ? "" : contentType;
    }

    @Override
    public final void setHttpMethod(String method) {
        this.httpMethod = (method == null) ? "" : method;
    }

    /**
     * Function:
     * Obtain a digest of the HTTP body to be included it in
     * our final signature.
     * @note The only accepted forms are:
     * byte[]
     * File on disk
     * @return base64 Hash of the HTTP Body digest
     */
    @Override
    final String computeBodyDigest() {
        try {
            // An empty byte[] gives "", the same as a null body or any type other than byte[] or
            // File.
            if (body instanceof byte[]) {
                byte[] bodyBytes = (byte[]) body;
                if (bodyBytes.length > 0) {
                    return new String(Base64.encode(hmacEngine.generateSha1(bodyBytes)));
                }
            } else if (body instanceof File) {
                File file = (File) body;
                // A file that cannot be hashed is logged and gives "".
                byte[]bytes = hmacEngine.generateFileHash(file, HashAlgorithm.FIPS_SHA1_LEGACY);
                return new String(Base64.encode(bytes));
            }

        } catch (Exception ex) {
            LanriLorLog.errorWithThrowable("Borked the SHA1 Encoding", ex);
        }
        return "";
    }

    @Override
    public final void setExtraData(String data) {
        this.extraData = (data == null) ? "" : data;
    }

    @Override
    public final boolean isReady() {
        // deviceUid plays no part in readiness.
        return this.secretKey != null && this.secretKey.length > 0
                && this.groupId.length() > 0;
    }

}
