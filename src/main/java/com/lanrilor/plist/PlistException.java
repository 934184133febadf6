package com.lanrilor.plist;

/**
 * A basic exception class to represent errors when accessing a plist dictionary.
 */
public final class PlistException extends Exception {
    /**
     * Initializes a new instance of the PlistException class with a specified error message.
     */
    public PlistException(String detailMessage) {
        // Only a message is kept; no cause is attached.
        super(detailMessage);
    }
}
