package com.lanrilor.core;

/** 
 * <p>
 * Holder for widget resource IDs used by this library.
 * </p>
 */
final public class WidgetResIds 
{
	public static final int optionLabel = R.id.optionLabel;
}
