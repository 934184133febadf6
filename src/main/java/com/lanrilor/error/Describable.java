/*
 * Contract for types that supply a text description of themselves.
 */
package com.lanrilor.error;

public interface Describable {
	public String getDescription();
}
