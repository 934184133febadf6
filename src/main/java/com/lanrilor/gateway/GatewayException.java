/*
 * Checked exception for gateway failures that pairs a numeric error code with the message text
 * passed in.
 */
package com.lanrilor.gateway;

public final class GatewayException extends Exception {
    int errorCode;
    String message = null;

    public GatewayException(String msg) {
        super(msg);
        this.message = msg;
        // The one-argument form always uses code 4.
        this.errorCode = 4;
    }

    public GatewayException(int errorCode, String msg) {
        super(msg);
        this.message = msg;
        this.errorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
