/*
 * Opens the SQLCipher database file awsdk.db and, when the file is first created, creates the SDK,
 * app and credential settings tables.
 */
package com.lanrilor.storage;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class AwsDbHelper extends SQLiteOpenHelper {

	public AwsDbHelper(Context context) {
		super(context, "awsdk.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SettingsTables.createSdkTable);
		db.execSQL(SettingsTables.createAppTable);
		db.execSQL(SettingsTables.createCredentialTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
