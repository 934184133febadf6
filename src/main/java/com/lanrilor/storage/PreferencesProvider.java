/*
 * Serves three settings tables from an SQLCipher database through content URIs. onCreate loads the
 * native libraries, opens the awsdk_preferences SharedPreferences and registers each table path
 * under the package's .securepreferences authority. The match codes 0 to 2 index tableNames. Every
 * database operation first makes sure an encrypted database key is stored, then uses a cached
 * database opened with the decrypted key: readable for query, writable for insert, update and
 * delete.
 */
package com.lanrilor.storage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanrilor.crypto.MasterKeyManager;
import com.lanrilor.sdk.context.SdkContextProvider;

import java.security.SecureRandom;

import net.sqlcipher.database.SQLiteDatabase;

public class PreferencesProvider extends ContentProvider {

	/**
	 * Static and empty until onCreate adds the three paths, so checkUri rejects every URI before
	 * that.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static UriMatcher matcher;

	private SharedPreferences prefs;
	private SQLiteDatabase writeDb;

	private SQLiteDatabase readDb;
	private MasterKeyManager crypto;
	private static final String[] tableNames = { "sdkSettingsTable",
			"appSettingsTable", "credentialTable" };

	public PreferencesProvider() {
		matcher = uriMatcher;
	}

	/**
	 * Returns 0, 1 or 2 for the registered table paths and throws for any other URI, logging the
	 * tag and the match code.
	 */
	private static int checkUri(Uri uri, String tag)
	{
		int match = uriMatcher.match(uri);
		if(match < 0)
			throw new IllegalArgumentException((new StringBuilder()).append("Unknown uri: ").append(uri).toString());

		Log.d(android.content.ContentProvider.class.getName(), (new StringBuilder()).append(tag).append(":").append(" uri=").append(uri)
					.append(", match is ").append(match).toString());
		return match;
	}
    private SQLiteDatabase getWriteDatabase()
	{
		// The key is stored first, so even the first open has a passphrase to read; the writable
		// handle is then cached for later calls.
		ensureDbKey();
		if(writeDb == null)
		{
			AwsDbHelper awsDbHelper = new AwsDbHelper(getContext());
			writeDb = awsDbHelper.getWritableDatabase(readDbKey());
		}
		return writeDb;
    }

	// creates and stores an encrypted random alphanumeric database key when none exists yet
	private synchronized void ensureDbKey() {
		String dbKey = readDbKey();
		if(dbKey == null)
		{
			// Alphabet of 62 characters: indices 0-9 hold '0'-'9', 10-35 hold 'a'-'z' and 36-61
			// hold 'A'-'Z'; for example, index 10 gives 10 + 97 - 10 = 97, which is 'a'.
			char chars[] = new char[62];
		    for(int i = 0; i < 10; i++)
		        chars[i] = (char)(i + 48);

		    for(int i = 10; i < 36; i++)
		        chars[i] = (char)(i + 97 - 10);

		    for (int i = 36; i < 62; i++)
		        chars[i] = (char)(i + 65 - 36);

		    SecureRandom random = new SecureRandom();
			// Ten random picks from 62 symbols give 62^10 possible keys, about 59.5 bits.
			char[] result = new char[10];

			for (int i = 0; i < 10; i++)
				result[i] = chars[random.nextInt(chars.length)];

			dbKey = new String(result);

			SharedPreferences.Editor editor = prefs.edit();
			String encrypted = getCrypto().encrypt(dbKey);
			// apply updates the in-memory preferences at once, so the readDbKey call that follows
			// sees the new key while the disk write finishes in the background.
			editor.putString("dbHashcode", encrypted).apply();
		}
	}

	private String readDbKey()
	{
		// Null when no key has been stored yet; otherwise the stored value is decrypted with the
		// SDK's MasterKeyManager.
		String key = prefs.getString("dbHashcode", null);
        if(key != null)
            key = getCrypto().decrypt(key);
        return key;
    }

    private MasterKeyManager getCrypto()
	{
		if(crypto == null)
			crypto = SdkContextProvider.getInstance().getCrypto();
		return crypto;
    }

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName;
		int uriInt = checkUri(uri, "delete");
		switch (uriInt) {
		case 0:
		case 1:
		case 2:
			SQLiteDatabase database = getWriteDatabase();
			tableName = tableNames[uriInt];
			return database.delete(tableName,selection, selectionArgs);
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		switch (checkUri(uri, "getType")) {
		case 0:
			return "vnd.android.cursor.item/vnd.com.datastorage.dbandprovider.sdkSettingsTable";
		case 1:
			return "vnd.android.cursor.item/vnd.com.datastorage.dbandprovider.appSettingsTable";
		case 2:
			return "vnd.android.cursor.item/vnd.com.datastorage.dbandprovider.credentialTable";
		default:
		throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriInt = checkUri(uri, "insert");
		switch (uriInt) {
		case 0:
		case 1:
		case 2:
			SQLiteDatabase database = getWriteDatabase();
			// With empty values, SQLite needs a column to set to null, here one named foo. A
			// failed insert, such as a key already present in the UNIQUE column, returns -1, which
			// becomes the last segment of the returned URI.
			long rowId = database.insert(tableNames[uriInt], "foo", values);
			Uri rowUri = ContentUris.withAppendedId(uri,rowId);
			// Observers of the new row's URI are notified, with no observer excluded.
			getContext().getContentResolver().notifyChange(rowUri,
					null);
			return rowUri;

		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		synchronized(this){
		// SQLCipher's native libraries must be loaded before any database is opened.
		SQLiteDatabase.loadLibs(getContext());
		}
		AwsDbHelper dbHelper= new AwsDbHelper(getContext());
		prefs = getContext().getSharedPreferences(
				"awsdk_preferences", Context.MODE_PRIVATE);
		PreferencesClient.authority = (new StringBuilder()).append(getContext().getPackageName()).append(".securepreferences").toString();
		uriMatcher.addURI(PreferencesClient.authority, "sdkSettingsTable", 0);
		uriMatcher.addURI(PreferencesClient.authority, "appSettingsTable", 1);
		uriMatcher.addURI(PreferencesClient.authority, "credentialTable", 2);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int uriInt = checkUri(uri, "query");
		switch (uriInt) {
		case 0:
		case 1:
		case 2:
			// Reads use their own cached handle, opened from a separate helper with the same key.
			ensureDbKey();
			if(readDb == null)
			{
				AwsDbHelper dbhelper = new AwsDbHelper(getContext());
				readDb = dbhelper.getReadableDatabase(readDbKey());
			}
			return readDb.query(tableNames[uriInt], projection, selection,
					selectionArgs, null, null, sortOrder);
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tableName;
		int uriInt = checkUri(uri, "insert");
		switch (uriInt) {
		case 0:
		case 1:
		case 2:
			SQLiteDatabase database = getWriteDatabase();
			tableName = tableNames[uriInt];
			return database.update(tableName,values, selection, selectionArgs);
		}
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
