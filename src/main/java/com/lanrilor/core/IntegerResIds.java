package com.lanrilor.core;

/**
 * Holder for resource IDs used by this library.
 */
public final class IntegerResIds 
{
	/**
	 * The raw gateway certificate; the fixed ID after it must match the generated resources of
	 * the app that bundles this library.
	 */
	public static final int gatewayCertificate = R.raw.gateway_certificate;
	
	public static final int secondInteger = 2131099649;
}
