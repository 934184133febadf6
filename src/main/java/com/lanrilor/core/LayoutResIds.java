package com.lanrilor.core;

/**
 * Holder for a resource ID used by this library.
 */
public final class LayoutResIds 
{
	/**
	 * Fixed ID that must match the generated resources of the app that bundles this library.
	 */
	public static final int layoutRes = 2131165184;
}
