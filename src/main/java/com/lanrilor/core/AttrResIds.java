package com.lanrilor.core;

/** 
 * <p>
 * Holder for a resource ID used by this library.
 * </p>
 */
final public class AttrResIds 
{
	public static final int styleId = R.style.AppTheme;
}
