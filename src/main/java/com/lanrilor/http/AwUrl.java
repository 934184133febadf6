/*
 * Holds an endpoint address for AwHttpRequest, with query parameters kept in a map that toString
 * appends after the base address. parse turns a string, such as a redirect Location, into an
 * instance. execute uses isHttps and isSigningAllowed to choose between AllTrustHttpClient and
 * DefaultHttpClient.
 */
package com.lanrilor.http;

import android.net.Uri;

import com.lanrilor.config.Flags;
import com.lanrilor.core.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Builds a canonical path which represents an LanriLor Web API
 * endpoint to which an HTTP Request may be sent to.
 */
public final class AwUrl extends UrlBase {

    private final HashMap queryParams;

    private boolean signingEnabled;

    public AwUrl() {
        this.queryParams = new HashMap();
    }

    @Override
    public final void setScheme(String scheme) {
        // The scheme is always https, whatever is passed in.
        Preconditions.requireNonEmpty(scheme);
        super.setScheme("https");
        // Only fills in a default, so a port set earlier is kept.
        if (this.getPort() == -1) {
            this.setPort(443);
        }
    }

    public static AwUrl parse(String encoded, boolean allowSigning) {
        Preconditions.requireNonEmpty(encoded);
        String mUrl = encoded;
        AwUrl url = new AwUrl();
        Uri temporary = Uri.parse(mUrl);
        url.setScheme(temporary.getScheme());
        url.setHost(temporary.getHost());
        boolean hasPort = temporary.getPort() > 0;
        boolean isDiff = temporary.getPort() != url.getPort();
        if(hasPort & isDiff) {
            url.setPort(temporary.getPort());
        }

        url.setPath(temporary.getPath());
        int queryIndex = mUrl.indexOf("?");
        if(queryIndex != -1 && queryIndex < mUrl.length()){
            // Items are split raw, without decoding, and only those that split into exactly two
            // parts are kept: a=1 is added, while flag, a= and a=b=c are dropped; a repeated key
            // keeps its last value.
            String []params = mUrl.substring(queryIndex + 1).split("&");
            for (String param : params) {
                String []paramVal = param.split("=");
                if(paramVal.length == 2){
                    url.addQueryParam(paramVal[0], paramVal[1]);
                }
            }
        }
        url.signingEnabled = allowSigning;
        return url;
    }

    public final void addQueryParam(String key, String value) {
        queryParams.put(key, value);
    }

    public final void setSigningEnabled(boolean value) {
        this.signingEnabled = value;
    }

    public final boolean isSigningAllowed() {
        // The global flag overrides this URL's own setting.
        if (!Flags.isEnabled()) {
            return false;
        }
        return this.signingEnabled;
    }

    public final boolean isHttps() {
        return this.getScheme().equalsIgnoreCase("https");
    }

    public final void clearQueryParams () {
        queryParams.clear();
    }

    @Override
    public final String toString () {
        StringBuilder url = new StringBuilder();
        url.append(super.toString());
        boolean firstParam = true;
        // HashMap order is unspecified, so parameters may come out in a different order than they
        // were added; keys and values are appended unencoded.
        for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) queryParams.entrySet())) {
            if(firstParam){
                firstParam =false;
                url.append("?");
            } else {
                url.append("&");
            }
            url.append(entry.getKey()).append("=");
            url.append(entry.getValue());
        }
        return url.toString();
    }

}
