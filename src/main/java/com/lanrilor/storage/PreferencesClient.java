/*
 * Reads string settings through the secure preferences content provider. The constructor refuses
 * to run while the SDK context is idle. It builds content URIs for the three settings tables under
 * the package's .securepreferences authority and, with mode at 1, selects the SDK settings table.
 * getString first asks whether the key has a row and then reads its value, each through its own
 * query.
 */
package com.lanrilor.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanrilor.sdk.context.SdkContextProvider;
import com.lanrilor.sdk.context.SdkException;
import com.lanrilor.sdk.context.SdkState;

/**
 * Reads settings stored through the secure preferences content provider.
 */

public class PreferencesClient {

	/**
	 * Static and shared with PreferencesProvider, which sets the same package-based value in its
	 * onCreate.
	 */
	public static String authority;
	private Context context;
    /**
     * Index 0 is the key column and index 1 the value column; readValue reads index 1.
     */
    private final String[] projection = {
    			SettingsTables.keyColumn,
    			SettingsTables.valueColumn
    			};
    private final Uri sdkUri;
    private final Uri appUri;
    private final Uri credentialUri;
    Uri uri;
    private int mode = 1;
    
	public PreferencesClient(Context context) {
		this.context = context;
		
		if(SdkContextProvider.getInstance().getState() == com.lanrilor.sdk.context.SdkState.IDLE){
			throw new SdkException("SDKContext is not initialized ");
		}
        authority = (new StringBuilder())
                .append(this.context.getPackageName())
                .append(".securepreferences").toString();

		sdkUri = Uri.parse((new StringBuilder("content://")).append(authority).toString()).buildUpon()
        					.appendPath("sdkSettingsTable")
        					.build();
		
		appUri = Uri.parse((new StringBuilder("content://")).append(authority).toString()).buildUpon()
						.appendPath("appSettingsTable")
						.build();
		
		credentialUri = Uri.parse((new StringBuilder("content://")).append(authority).toString()).buildUpon()
				.appendPath("credentialTable")
				.build();

		switch (mode) {
        case 1:
        	uri = sdkUri;
            break;
        case 2:
        	uri = appUri;
            break;
        case 3:
        	uri = credentialUri;
            break;
        default:
            throw new UnsupportedOperationException("Invalid Mode");
        }
	}
	
	private boolean hasKey(String key) {
        boolean hasKey = false;
		Cursor cursor = context.getContentResolver().query(uri,
                projection,
        		SettingsTables.keySelection, 
        		new String[] { key }, null);
        try {
        	// Only the first row matters: the loop stops after it, so any match counts as present.
        	while (cursor != null && cursor.moveToNext()) {
        		hasKey = true;
                break;
            }
        } finally {
            if (cursor != null)
            	cursor.close();
        }
        
        return hasKey;
    }

    private String readValue(String key) {
		String value = null;
		Cursor cursor = context.getContentResolver().query(uri,
                projection, 
                SettingsTables.keySelection, 
                new String[] { key }, null);
        try {
            while ( (cursor != null) && cursor.moveToNext()) {
            	value = cursor.getString(1);
                break;
            }
        } finally {
            if (null != cursor)
            	cursor.close();
        }
        return value;
    }
	
	public final String getString(String key, String defaultValue) {
        // Each call runs two provider queries with the same key selection.
        if (hasKey(key)) {
            String value = readValue(key);
            if (value != null)
                return value;
            else
                return defaultValue;
        } else {
        	return defaultValue;
        }
    }
}
