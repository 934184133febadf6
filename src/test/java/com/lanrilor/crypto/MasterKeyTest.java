/*
 * Covers SDK startup and the master key. init2 must leave the SDK INITIALIZED with its crypto
 * ready and must send actionInitialized to the app's context service. A corrupt native library
 * file must be reported as a load exception rather than thrown. Data encrypted under one key must
 * decrypt only under that key, and altered ciphertext or foreign input must give null.
 */
package com.lanrilor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.openssl.LibLoadResult;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.openssl.OpenSSLWrapper;
import com.lanrilor.sdk.context.SdkContextImpl;
import com.lanrilor.sdk.context.SdkContextProvider;
import com.lanrilor.sdk.context.SdkState;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasterKeyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkInitLoadsCryptoAndTellsTheContextService() {
        SdkContextImpl sdk = (SdkContextImpl) SdkContextProvider.getInstance();
        // The intent init2 sends to the context service is captured by the shadow application
        // instead of being delivered.
        sdk.init2(app);

        assertEquals(SdkState.INITIALIZED, sdk.getState());
        assertTrue(sdk.getCrypto().isInitialized());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".LanriLorSDKContextService", sent.getComponent().getClassName());
        assertEquals("actionInitialized", sent.getStringExtra("messageType"));
    }

    @Test
    public void aBrokenLibraryFileIsALoadFailure() throws Exception {
        // The library copy in the files dir is overwritten with plain text, so loading it has to
        // fail.
        Files.write(app.getFileStreamPath("libcrypto.so.1.0.1").toPath(), "not a library".getBytes());
        // recorded as copied by this version, so it is loaded as it is
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("libcrypto_fips.so.1.0.1_version_code", Integer.MAX_VALUE)
                .putInt("libcrypto_x86.so.1.0.1_version_code", Integer.MAX_VALUE).commit();

        // The failure comes back as a result value, not as a thrown error.
        assertEquals(LibLoadResult.LIB_LOAD_EXCEPTION, OpenSSLWrapper.loadLibraries(app, false));
    }

    @Test
    public void masterKeyEncryptsAndDecrypts() {
        SdkContextImpl sdk = (SdkContextImpl) SdkContextProvider.getInstance();
        sdk.init2(app);
        MasterKeyManager crypto = sdk.getCrypto();

        String encrypted = crypto.encrypt("card 4711");
        // The plain digits must not survive in the ciphertext.
        assertFalse(encrypted.contains("4711"));
        assertEquals("card 4711", crypto.decrypt(encrypted));
        // A separately built DeviceKeyManager also reads it, so both managers reach the same key
        // material for this device.
        assertEquals("card 4711", new DeviceKeyManager(app).decrypt(encrypted));
        // Well-formed Base64 that encrypt never produced gives null, not garbage or an exception.
        assertNull(crypto.decrypt("bm90IG91ciBkYXRhIGF0IGFsbA=="));
    }

    @Test
    public void anotherDeviceKeyCannotReadTheStoredKey() throws Exception {
        OpenSSLCryptUtil.initialize(app);
        String encrypted = new DeviceKeyManager(app).encrypt("card 4711");

        // A manager built with a different device key cannot unlock the stored master key, so it
        // reports that it is not initialized.
        MasterKeyManager other = new MasterKeyManager(app, "another device key", "") { };
        assertFalse(other.isInitialized());
        assertNull(other.decrypt(encrypted));
    }

    @Test
    public void changedCiphertextDecryptsToNull() throws Exception {
        OpenSSLCryptUtil.initialize(app);
        byte[] message = "card 4711".getBytes();
        // a plain key takes the random-IV cipher, the special key name the pin cipher
        for (String key : new String[] {"a key", LanriLorDevice.getSeedValue("VEVNUF9LRVky")}) {
            byte[] encrypted = OpenSSLCryptUtil.encryptBytes(message, key);
            // Two encryptions of the same message differ for both keys, so no ciphertext is
            // repeated.
            assertFalse(Arrays.equals(encrypted, OpenSSLCryptUtil.encryptBytes(message, key)));
            // The untouched ciphertext round-trips exactly.
            assertArrayEquals(message, OpenSSLCryptUtil.decryptBytes(encrypted, key));

            // Flipping one bit in the middle byte must make decryptBytes return null rather than
            // altered text.
            encrypted[encrypted.length / 2] ^= 1;
            assertNull(OpenSSLCryptUtil.decryptBytes(encrypted, key));
        }
    }
}
