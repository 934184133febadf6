package com.lanrilor.core;

/** 
 * <p>
 * Holder for menu resource IDs used by this library.
 * </p>
 */
final public class MenuIds 
{
	public static final int searchMenu = R.menu.search_menu;
}
