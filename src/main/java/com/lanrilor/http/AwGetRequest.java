/*
 * GET variant of AwHttpRequest: its requests carry no entity, and the signature is given
 * getRequestBody, whose default empty array yields an empty body digest.
 */
package com.lanrilor.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Abstract HTTP GET Request implementation.
 */
public abstract class AwGetRequest extends AwHttpRequest {

    public AwGetRequest(String userAgent) {
        super(userAgent);
    }

    @Override
    protected final HttpUriRequest createRequest (String target) {
        return new HttpGet(target);
    }

    @Override
    protected final String getMethodName () {
        return "GET";
    }

    @Override
    protected final void prepareSignature () {
        this.signedRequest.setBody(this.getRequestBody());
    }

    @Override
    protected final HttpUriRequest createDefaultRequest () {
        // Builds the address again through createEndpoint rather than reading the endpoint that
        // execute just stored.
        return new HttpGet(this.createEndpoint().toString());
    }
}
