package com.lanrilor.http;

import com.lanrilor.core.Preconditions;
import com.lanrilor.core.Timestamp;
import com.lanrilor.util.LanriLorLog;

/**
 * Core common abstraction to represent a signed request given
 * a set of canonical parameters for its digest
 * values or components thereof.
 */
public abstract class SignedRequest {
    String groupId = "";
    String signatureVersion = "1";
    String deviceUid = "";

    String httpMethod = "";

    String deviceUidHeader = "";
    String extraData = "";

    Timestamp timestamp = null;

    /**
     * The trailing newline ends this header line inside the digest input; extraData follows it
     * directly with no separator.
     */
    String deviceUidHeaderFormat = "aw-device-uid:%s\n";

    String contentMd5 = "";
    String contentType = "";
    String nonce = "";
    String canonicalResource = "";
    String canonicalHeaders = "";
    String ifMatch = "";
    String ifNoneMatch = "";
    String dateHeader = "";

    /**
     * Anything thrown here is logged and swallowed, so the object is still built; groupId and
     * deviceUid then keep their empty defaults.
     */
    public SignedRequest(String theGroupId, String theDeviceUid) {
        try {
            Preconditions.requireNonEmpty(theGroupId);
            this.groupId = (theGroupId == null) ? "" : theGroupId;

            this.deviceUid = theDeviceUid;
            this.deviceUidHeader = String.format(this.deviceUidHeaderFormat, theDeviceUid);
        } catch (Exception ex) {
            LanriLorLog.errorWithThrowable("Unexpected exception in HMAC initialization.", ex);
        }
    }

    abstract String computeSignature();
    public abstract void setBody(Object body);
    public abstract void setBodyWithContentType(Object body, String contentType);

    public void setHttpMethod(String method) {
        httpMethod = (method == null) ? "" : method;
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
    abstract String computeBodyDigest();

    public void setExtraData(String data) {
        extraData = (data == null) ? "" : data;
    }

    /**
     * When this returns false, AwHttpRequest sends the request without any signature headers.
     */
    public abstract boolean isReady();

}
