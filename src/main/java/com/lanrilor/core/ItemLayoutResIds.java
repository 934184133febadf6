package com.lanrilor.core;

/** 
 * <p>
 * Holder for item layout resource IDs used by this library.
 * </p>
 */
final public class ItemLayoutResIds 
{
	public static final int optionItem = R.layout.option_item;
}
