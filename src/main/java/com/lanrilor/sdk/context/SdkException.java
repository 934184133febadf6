package com.lanrilor.sdk.context;

/**
 * Runtime exception thrown by the SDK context.
 */
final public class SdkException extends RuntimeException {

    /**
     * Constructs an instance of this class.
     */
    public SdkException() {
    }

    /**
     * Constructs an instance of this class.
     *
     * @param message the detail message string.
     */
    public SdkException(final String message) {
        // Unchecked, so getStorage can throw it without callers having to declare it.
        super(message);
    }
}
