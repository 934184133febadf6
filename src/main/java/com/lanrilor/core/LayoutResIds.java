package com.lanrilor.core;

/**
 * Holder for a resource ID used by this library.
 */
public final class LayoutResIds 
{
	public static final int layoutRes = R.layout.main;
}
