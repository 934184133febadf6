package com.lanrilor.core;

/** 
 * <p>
 * Holder for resource IDs used by this library.
 * </p>
 */
final public class ViewResIds 
{
	/**
	 * Values come from the generated R class, so they follow resource changes.
	 */
	public static final int launchProgress = R.id.launchProgress;

	public static final int launchMessage = R.id.launchMessage;

	public static final int parentLayout = R.id.parentLayout;
}
