/*
 * Exercises the content provider at the secure-preferences authority through the app's
 * ContentResolver, after FreshSdk.init sets up the SDK context in each test. Rows written to
 * sdkSettingsTable show up in the SDK's storage while credentialTable keeps its own rows; the
 * stored database key is checked to be kept encrypted, and an unknown table is refused.
 */
package com.lanrilor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanrilor.sdk.context.FreshSdk;
import com.lanrilor.sdk.context.SdkContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Table URIs are this base plus the table name.
     */
    private static final String AUTHORITY = "content://com.lanrilor.admin.htc.securepreferences/";

    private static ContentValues row(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(SettingsTables.keyColumn, key);
        values.put(SettingsTables.valueColumn, value);
        return values;
    }

    /**
     * Gives the value of the row whose key matches, or null when there is none; the cursor is
     * closed on leaving.
     */
    private String query(Uri table, String key) {
        try (Cursor cursor = resolver.query(table, new String[] {SettingsTables.valueColumn},
                SettingsTables.keySelection, new String[] {key}, null)) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void rowsAreStoredChangedAndRemoved() {
        SdkContextImpl sdk = FreshSdk.init(app);
        Uri sdkTable = Uri.parse(AUTHORITY + "sdkSettingsTable");
        Uri credentials = Uri.parse(AUTHORITY + "credentialTable");

        // The same key goes into both tables, and each table keeps its own value.
        resolver.insert(sdkTable, row("serverUrl", "https://127.0.0.1:8443"));
        resolver.insert(credentials, row("serverUrl", "secret"));
        assertEquals("https://127.0.0.1:8443", sdk.getStorage().getString("serverUrl", "none"));
        assertEquals("secret", query(credentials, "serverUrl"));

        String[] key = {"serverUrl"};
        assertEquals(1, resolver.update(sdkTable, row("serverUrl", "https://localhost"), SettingsTables.keySelection, key));
        assertEquals("https://localhost", sdk.getStorage().getString("serverUrl", "none"));

        // Deleting from the SDK table leaves storage on its default and the credential row
        // untouched.
        assertEquals(1, resolver.delete(sdkTable, SettingsTables.keySelection, key));
        assertEquals("none", sdk.getStorage().getString("serverUrl", "none"));
        assertEquals("secret", query(credentials, "serverUrl"));
    }

    @Test
    public void databaseKeyIsKeptEncryptedByTheMasterKey() {
        SdkContextImpl sdk = FreshSdk.init(app);
        // Storage is read once, so it is in use before the stored key is looked up.
        sdk.getStorage().getString("any", null);

        String stored = app.getSharedPreferences("awsdk_preferences", 0).getString("dbHashcode", null);
        String key = sdk.getCrypto().decrypt(stored);
        // The decrypted key has 10 characters, and its plain text is not inside the stored string.
        assertEquals(10, key.length());
        assertFalse(stored.contains(key));
    }

    @Test
    public void unknownTableIsRefused() {
        FreshSdk.init(app);
        try {
            resolver.query(Uri.parse(AUTHORITY + "otherTable"), null, null, null, null);
            // Reached only if the query did not throw.
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Unknown uri"));
        }
    }
}
