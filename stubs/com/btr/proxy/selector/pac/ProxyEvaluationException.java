/*
 * Checked exception that keeps a message and its cause.
 */
package com.btr.proxy.selector.pac;

/**
 * Stand-in for proxy-vole's ProxyEvaluationException.
 */
public class ProxyEvaluationException extends Exception {
    public ProxyEvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
