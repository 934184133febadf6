/*
 * Collects the view IDs used by the search screens, from the result and filter containers and the
 * filter check boxes to the fields of one result row, each constant holding the R.id value it is
 * named after, for lookups such as findViewById.
 */
package com.lanrilor.core;

/** 
 * <p>
 * Holder for view resource IDs used by this library.
 * </p>
 */
final public class ViewIds 
{
	/**
	 * Each value is the R.id entry of the same name, so the constant and the layout XML must keep
	 * that ID for a lookup to find the view.
	 */
	public static final int searchResultContainer = R.id.searchResultContainer;

	public static final int filterContainer = R.id.filterContainer;

	public static final int searchMenuItem = R.id.searchMenuItem;

	public static final int searchHeader = R.id.searchHeader;

	public static final int allAppsCheckBox = R.id.allAppsCheckBox;

	public static final int browserCheckBox = R.id.browserCheckBox;

	public static final int contentLockerCheckBox = R.id.contentLockerCheckBox;

	public static final int contentLockerTitleCheckBox = R.id.contentLockerTitleCheckBox;

	public static final int filterLayout = R.id.filterLayout;

	public static final int arrowIcon = R.id.arrowIcon;

	public static final int filterLabel = R.id.filterLabel;

	public static final int resultList = R.id.resultList;

	public static final int emptyText = R.id.emptyText;

	public static final int progressBar = R.id.progressBar;

	public static final int resultContainer = R.id.resultContainer;

	public static final int resultTitle = R.id.resultTitle;

	public static final int resultText = R.id.resultText;

	public static final int resultTime = R.id.resultTime;

	public static final int resultInfo = R.id.resultInfo;

	public static final int resultNote = R.id.resultNote;

	public static final int resultLabel = R.id.resultLabel;
}
