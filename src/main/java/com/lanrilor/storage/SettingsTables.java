/*
 * The strings are built once, at class load, from keyColumn and valueColumn, so the helper, the
 * provider and the client all see the same table layout and key lookup.
 */
package com.lanrilor.storage;

/**
 * Column names, key selection and table definitions of the secure preferences database.
 */
public final class SettingsTables {

	public static String keyColumn = "settingsKey";
	public static String valueColumn = "settingsValue";
	public static final String keySelection = keyColumn+"=?";
	/**
	 * The UNIQUE key allows one row per key in each table, and NOT NULL on both columns rejects
	 * rows without a key or a value.
	 */
	public static final String createSdkTable = "create table sdkSettingsTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT , " + keyColumn + " TEXT NOT NULL  UNIQUE,"
			+ valueColumn + " TEXT NOT NULL );";

	public static final String createAppTable = "create table appSettingsTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT , " + keyColumn + " TEXT NOT NULL  UNIQUE,"
			+ valueColumn + " TEXT NOT NULL );";

	public static final String createCredentialTable = "create table credentialTable(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT , " + keyColumn + " TEXT NOT NULL  UNIQUE,"
			+ valueColumn + " TEXT NOT NULL );";
}
