package com.lanrilor.error;

// This is a base Exception class.  This is not intended for use as-is, 
// but to be extended for specific error conditions.
public class BaseException extends Exception {

	public BaseException() {
		super();
	}

	/**
	 * Keeps the cause so the underlying stack trace is chained when logged.
	 */
	public BaseException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
