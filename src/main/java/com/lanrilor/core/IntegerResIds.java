package com.lanrilor.core;

/**
 * Holder for resource IDs used by this library.
 */
public final class IntegerResIds 
{
	/**
	 * Fixed IDs that must match the generated resources of the app that bundles this library.
	 */
	public static final int firstInteger = 2131099648;
	
	public static final int secondInteger = 2131099649;
}
