/*
 * POST variant of AwHttpRequest: both request builders attach getContentType as the Content-Type
 * header and getRequestBody as a byte entity, and prepareSignature hands the same two values to
 * the signed request. getRequestBody is therefore called at least twice per signed send, once for
 * the entity and once for the digest, and must return the same bytes each time for the signature
 * to match the body sent.
 */
package com.lanrilor.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public abstract class AwPostRequest extends AwHttpRequest {

    /**
     * Creates an instance of an LanriLor POST Request.
     * @param userAgent the User-Agent header value
     */
    public AwPostRequest(String userAgent) {
        super(userAgent);
    }

    private HttpEntityEnclosingRequestBase attachEntity (final HttpEntityEnclosingRequestBase post) {
        post.addHeader("Content-Type", this.getContentType());
        post.setEntity(new ByteArrayEntity(this.getRequestBody()));
        return post;
    }

    @Override
    protected final HttpUriRequest createRequest (String target) {
        return attachEntity(new HttpPost(target));
    }

    @Override
    public abstract byte[] getRequestBody();

    @Override
    public abstract String getContentType();

    @Override
    protected final String getMethodName () {
        return "POST";
    }

    @Override
    protected final void prepareSignature () {
        this.signedRequest.setBodyWithContentType(this.getRequestBody(), this.getContentType());
    }

    @Override
    protected final HttpUriRequest createDefaultRequest () {
        return attachEntity(new HttpPost(this.createEndpoint().toString()));
    }

}
