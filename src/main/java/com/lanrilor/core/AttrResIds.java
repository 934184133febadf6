package com.lanrilor.core;

/** 
 * <p>
 * Holder for a resource ID used by this library.
 * </p>
 */
final public class AttrResIds 
{
	/**
	 * Fixed ID that must match the generated resources of the app that bundles this library.
	 */
	public static final int styleId = 2131820544;
}
