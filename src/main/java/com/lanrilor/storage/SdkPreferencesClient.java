package com.lanrilor.storage;

import android.content.Context;

/**
 * A preferences client reading from the SDK settings table.
 */
public final class SdkPreferencesClient extends PreferencesClient {

	public SdkPreferencesClient(Context context) {
		super(context);
	}

}
