package com.a.a.a.a;

/**
 * Stand-in for the PAC engine's evaluation error.
 */
public class c extends Exception {
    public c(String message, Throwable cause) {
        super(message, cause);
    }
}
