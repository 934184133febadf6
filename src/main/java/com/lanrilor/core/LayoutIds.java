package com.lanrilor.core;

/** 
 * <p>
 * Holder for layout resource IDs used by this library.
 * </p>
 */
final public class LayoutIds 
{
	public static final int searchActivity = R.layout.search_activity;

	public static final int searchFilterFragment = R.layout.search_filter_fragment;

	public static final int searchResultFragment = R.layout.search_result_fragment;

	public static final int searchSectionHeader = R.layout.search_section_header;

	public static final int searchResultItem = R.layout.search_result_item;
}
