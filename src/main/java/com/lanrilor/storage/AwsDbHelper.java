package com.lanrilor.storage;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.n;

/**
 * Encrypted database helper for the file "awsdk.db".
 */
public final class AwsDbHelper extends n {

	public AwsDbHelper(Context context) {
		super(context, "awsdk.db");
	}

	@Override
	public void a(SQLiteDatabase db) {
		db.b(SettingsTables.createSdkTable);
		db.b(SettingsTables.createAppTable);
		db.b(SettingsTables.createCredentialTable);

	}

	@Override
	public void a(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
