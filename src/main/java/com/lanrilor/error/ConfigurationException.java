/*
 * A final subclass of BaseException offering the same two constructors, empty or message with
 * cause.
 */
package com.lanrilor.error;

public final class ConfigurationException extends BaseException {

	public ConfigurationException() {
		super();
	}

	public ConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
