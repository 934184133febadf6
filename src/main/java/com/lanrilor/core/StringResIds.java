package com.lanrilor.core;

/** 
 * <p>
 * Holder for string resource IDs used by this library.
 * </p>
 */
final public class StringResIds 
{
	public static final int screenshotToast = R.string.screenshotToast;
}
