package com.lanrilor.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.LanriLorLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Manages encryption and decryption of the Dynamic Master Key (DMK). The DMK
 * is a random 32-character string encrypted with a key derived from the
 * device key.
 */
public abstract class MasterKeyManager
{
    /**
     * Log tag for errors raised while decrypting through this manager.
     */
    private static final String          logTag                  = MasterKeyManager.class.getSimpleName();
    /**
     * Shared manager, set to null when generateMasterKey cannot derive a key. The constructor
     * reads it to decide whether to start escrow but never assigns it.
     */
    protected static MasterKeyManager    instance;

    /**
     * Holds the key derived from the device key, not the random DMK. The DMK is decrypted with
     * this value on every encrypt and decrypt call. It is null until derivation succeeds.
     */
    private String                       masterKey;
    SharedPreferences                    prefs;

    protected String                     keyId;

    protected MasterKeyManager()
    {
    }

    /**
     * Protected constructor for the concrete key managers.
     * 
     * @param context
     *            the application context
     * @param deviceKey
     *            the current device key
     * @param keyId
     *            the current key id
     */
    protected MasterKeyManager(Context context, String deviceKey, String keyId)
    {
        LanriLorLog.debug("Create new instance of key manager");
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.keyId = keyId;

        // A missing or empty stored DMK means first use. Generating one also sets masterKey, so
        // the check below is skipped.
        String encryptedKey = this.prefs.getString("master_encryption_key", null);
        if (encryptedKey == null || encryptedKey.length() == 0)
        {
            generateMasterKey(deviceKey);
        }

        // Reached with a null key only when a DMK was already stored or generation failed.
        if (this.masterKey == null)
        {
            try
            {
                // derive the master key from the device key
                String derivedKey = this.deriveKey(deviceKey, false);

                // attempt to decrypt the dynamic master key, if success, we
                // will use this derived key
                String dmkTest = this.prefs.getString("master_encryption_key", null);
                // A successful decrypt of the stored DMK shows the derived key matches. A
                // different device key gives a different derived key, so masterKey stays null.
                boolean dmkValid = dmkTest != null && decryptString(dmkTest, derivedKey) != null;
                if (dmkValid)
                {
                    this.masterKey = derivedKey;
                }
                else
                {
                    // The return value is not used. The key is only cleared.
                    this.resetKey();
                }
            }
            catch (Exception e)
            {
                LanriLorLog.errorWithThrowable("There was an error initializing MasterKeyManager", e);
            }
        }
        else if (instance != null && instance.hasMasterKey())
        {
            // create escrow thread
            Thread escrowThread = new Thread(new EscrowTask(instance));
            // Low priority, because the task only writes one preference flag.
            escrowThread.setPriority(Thread.MIN_PRIORITY);
            escrowThread.start();
        }
    }

    /**
     * Decode the encoded string and decrypt it with the specified key.
     * 
     * @param in
     *            an encrypted string to decrypt
     * @param key
     *            the key to use to decrypt
     * @return the decrypted string
     */
    private static String decryptString(String in, String key)
    {
        String out = null;
        // Returns null for null input or a null or empty key. Empty input with a usable key also
        // returns null.
        if (in != null && key != null && key.length() != 0)
        {
            // make sure the crypto library is initialized
            getOpenSSL();
            if (in.length() != 0)
            {
                // Bytes become a String with the platform default charset, the same charset
                // encryptString uses through getBytes().
                out = new String(OpenSSLCryptUtil.decryptBytes(Base64.decode(in, Base64.DEFAULT), key));
            }
        }

        return out;
    }

    /**
     * Generates an AES 256-bit key from the specified master key. If the key
     * salt is not yet present in the preferences store or if forceSalt is true,
     * a new key salt will be generated.
     * 
     * @param masterKey
     *            the password to derive the key from
     * @param forceSalt
     *            force the generation of a new key salt
     * @return the new AES key
     * @throws java.security.NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private String deriveKey(String masterKey, boolean forceSalt) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // Start with the master password
        char[] passwordChars = masterKey.toCharArray();

        // if no salt is stored in the preferences, generate a salt key
        byte[] salt = Base64.decode(this.prefs.getString("konami_code", ""), Base64.DEFAULT);
        if (forceSalt || salt.length == 0)
        {
            // re-generate the salt key and persist to the preferences
            salt = generateSalt();
            String saltEncoded = Base64.encodeToString(salt, Base64.DEFAULT);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("konami_code", saltEncoded);
            // commit() writes synchronously, so the salt is stored before any DMK encrypted under
            // the derived key.
            editor.commit();
        }

        // generate the 256-bit key from the master password and salt key
        PBEKeySpec spec = new PBEKeySpec(passwordChars, salt, 20000, 256);
        SecretKey secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec);
        byte[] key = secret.getEncoded();

        // return the key as a string
        return key == null ? null : new String(key);
    }

    /**
     * Writes a byte array to the specified stream padding it if it's shorter
     * than 10 bytes. Truncates arrays longer than 32 bytes.
     * 
     * @param baos
     *            the stream to write to
     * @param array
     *            the byte array
     */
    private static void writePadded(ByteArrayOutputStream baos, byte[] array)
    {
        // Output length rule: more than 32 bytes is cut to 32, 0 to 9 bytes is padded to 10, and
        // 10 to 32 bytes is written unchanged. Example: 4 bytes become 4 + 6 pad bytes.
        if (array.length > 32)
        {   // if array > 32 bytes, truncate to 32 bytes long
            baos.write(array, 0, 32);
        }
        else
        {   // write array as-is
            baos.write(array, 0, array.length);

            // pad array if it is < 10 bytes long
            for (int i = array.length; i < 10; i++)
            {
                // Pad bytes are the index with bits 0x82 set, for example i=4 gives 0x86 and i=8
                // gives 0x8A. Only the low 8 bits are written.
                baos.write(i | 0x82);
            }
        }
    }

    /**
     * Encode the specified string and encrypt it using the specified key.
     * 
     * @param in
     *            the string to encrypt
     * @param key
     *            the key to use to encrypt
     * @return the encrypted string encoded to BASE64
     */
    private static String encryptString(String in, String key)
    {
        String encoded = null;
        // Returns null for null input or a null or empty key. An empty string is still encrypted.
        if (in != null && key != null && key.length() != 0)
        {
            // make sure the crypto library is initialized
            getOpenSSL();
            byte[] crypt = OpenSSLCryptUtil.encryptBytes(in.getBytes(), key);
            encoded = Base64.encodeToString(crypt, Base64.DEFAULT);
        }

        return encoded;
    }

    /**
     * Reset the DMK.
     * 
     * @return whether the key must be escrowed
     */
    private synchronized boolean resetKey()
    {
        // reset the key
        this.masterKey = null;
        // Always false, because isEscrowRequired returns false.
        return this.isEscrowRequired();
    }

    /**
     * Generate a new random dynamic master key from the specified master key.
     * 
     * @param masterKey
     *            the master key to encrypt the dynamic master key
     */
    private synchronized void generateMasterKey(String masterKey)
    {
        // create an array of valid characters for the password
        char[] chars = new char[62];
        // Builds a 62-character alphanumeric alphabet, so each random character carries about 5.95
        // bits.
        for (int i = 0; i < 10; i++)
        {
            chars[i] = (char) (i + 0x30); // 0-9
        }
        for (int i = 10; i < 36; i++)
        {
            chars[i] = (char) (i + 0x61 - 10); // a-z
        }
        for (int i = 36; i < 62; i++)
        {
            chars[i] = (char) (i + 0x41 - 36); // A-Z
        }

        // generate a 32 character random string
        int length = 32;
        // 32 uniform picks from 62 characters give about 190 bits of randomness.
        SecureRandom random = new SecureRandom();
        char[] rndChars = new char[length];
        for (int i = 0; i < length; i++)
        {
            rndChars[i] = chars[random.nextInt(chars.length)];
        }

        // construct into string
        String newKey = new String(rndChars);

        // generate the encrypted dynamic master key
        this.masterKey = null;
        try
        {
            // forceSalt true replaces the stored salt. Any DMK encrypted under the old derived key
            // is overwritten below.
            this.masterKey = deriveKey(masterKey, true);
        }
        catch (Exception e)
        {
            LanriLorLog.errorWithThrowable("There was an error generating a key.", e);
        }

        if (this.hasMasterKey())
        {
            // encrypt the key
            String encryptedKey = encryptString(newKey, this.masterKey);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("master_encryption_key", encryptedKey);
            editor.commit();
        }
        else
        {
            // Without a key, the shared instance is cleared so that no escrow starts from it.
            instance = null;
        }
    }

    /**
     * Determine whether the dynamic master key still needs to be escrowed.
     * 
     * @return always false
     */
    private synchronized boolean isEscrowRequired()
    {
        // Always false, so resetKey never reports that escrow is needed.
        return false;
    }

    /**
     * Get the encrypted form of the dynamic master key from preferences and
     * decrypt it with the master key. If there is no dynamic master key
     * from preferences, returns null.
     * 
     * @return the decrypted dynamic master key, null if it doesn't exist
     */
    private String getStoredKey()
    {
        String storedKey = null;
        String encDmkString = this.prefs.getString("master_encryption_key", null);
        // If masterKey is null, decryptString returns null, so this returns null too.
        if (encDmkString != null)
        {
            storedKey = decryptString(encDmkString, this.masterKey);
        }

        return storedKey;
    }

    /**
     * Get or initialize the Open SSL encryption util.
     * 
     * @return the encryption util
     */
    private static OpenSSLCryptUtil getOpenSSL()
    {
        // Lazy and unsynchronized. Returns null when OpenSSLCryptUtil.getInstance() cannot create
        // an instance.
        if (cryptoInstance == null)
        {
            cryptoInstance = OpenSSLCryptUtil.getInstance();
        }

        return cryptoInstance;
    }
    private static OpenSSLCryptUtil cryptoInstance = null;

    /**
     * @return true if the master key is initialized
     */
    private boolean hasMasterKey()
    {
        return this.masterKey != null && this.masterKey.length() > 0;
    }

    /**
     * Generate a key salt of at most 32 bytes from random characters.
     * 
     * @return the key salt
     */
    private static byte[] generateSalt()
    {
        byte[] result = new byte[0];
        try
        {
        	StringBuilder keyBuilder = new StringBuilder(32);
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 32; i++)
            {
                // Each char is the low 16 bits of a random int with bits 0 and 7 set, so it is
                // never zero and is at least 0x81.
                keyBuilder.append((char)(random.nextInt() | 0x81));
            }

            // Each of the 32 chars encodes to at least one UTF-8 byte, so key is at least 32
            // bytes. writePadded then yields exactly 32 bytes and never pads.
            byte[] key = keyBuilder.toString().getBytes("UTF-8");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            writePadded(baos, key);
            result = baos.toByteArray();
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 support is required on every Java platform, so this branch is not expected. It
            // would leave an empty salt.
            LanriLorLog.errorWithThrowable("There was an error initializing MasterKeyManager", e);
        }

        return result;
    }

    /**
     * Decrypt and decode the specified string.
     * 
     * @param input
     *            the encoded, encrypted string
     * @return the decoded, decrypted message
     */
    public final String decrypt(String input)
    {
        String decrypted = null;
        // Returns null when there is no master key, the input is null, or the stored DMK cannot be
        // recovered.
        if (this.hasMasterKey() && input != null)
        {
            // The stored DMK is decrypted on every call and then used as the key for the input.
            String key = this.getStoredKey();
            if (key != null && key.length() != 0)
            {
                try
                {
                    decrypted = decryptString(input, key);
                }
                catch (Exception e)
                {
                    // Decryption failures are logged and swallowed, and null is returned.
                    LanriLorLog.error(logTag, "Decode and Decrypt String failed");
                }
            }
        }

        return decrypted;
    }

    /**
     * @return true if the master key is initialized
     */
    public final boolean isInitialized()
    {
        // Unlike hasMasterKey(), an empty key counts as initialized here.
        return this.masterKey != null;
    }

    /**
     * Encode and encrypt the specified string.
     * 
     * @param message
     *            the message to encrypt
     * @return the encode and encrypted message
     */
    public final String encrypt(String message)
    {
        // If the stored DMK cannot be decrypted, getStoredKey() returns null and encryptString
        // returns null.
        return this.hasMasterKey() ? encryptString(message, this.getStoredKey()) : null;
    }
}
