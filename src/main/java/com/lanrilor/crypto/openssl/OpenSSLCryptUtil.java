package com.lanrilor.crypto.openssl;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.util.LanriLorLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A utility class for interfacing with OpenSSL.
 */
public final class OpenSSLCryptUtil implements CryptoOperations
{
    // debugging tag
    private static final String                  TAG = "OpenSSLCryptUtil";

    // local lock for synchronization
    private static final Lock lock                                                     = new ReentrantLock();

    // OpenSSL crypto instance variable
    private static OpenSSLCryptUtil              instance                              = null;

    // wrapper instance variables
    private static OpenSSLWrapper                wrapper                               = null;
    // lib status instance variables
    private static LibLoadResult                 libStatus                             = null;

    // cipher key key variables
    private static byte[]                        seedKey                               = new byte[32];
    /**
     * Keys equal to this value take the pin-based cipher path. Every other key uses the byte-key
     * cipher.
     */
    private static final String                  specialKeyName;

    /**
     * Mode passed to the native cipher when encrypting. The wrapper documents 1 as encrypt. Public
     * and shared by all callers.
     */
    public static int encryptMode = 1;
    /**
     * Mode passed when decrypting. The wrapper documents 0 as decrypt.
     */
    public static int decryptMode = 0;
    
    // delimiters/separators for key string processing
    private final String                         separator                             = "~~";
    private static Context                       appContext                            = null;

    static
    {
        int index = 0;
        // Each character must be a single hex digit, and the string must be at most 32 characters
        // to fit seedKey.
        String seedValue = LanriLorDevice.getSeedValue("REVGQVVMVF9WRUNUT1I");
        seedValue.concat(seedValue);
        for (index = 0; index < seedValue.length(); index++)
        {
            // One hex digit per byte, so every seedKey byte is in the range 0 to 15.
            seedKey[index] = Byte.parseByte(String.valueOf(seedValue.charAt(index)), 16);
        }

        specialKeyName = LanriLorDevice.getSeedValue("VEVNUF9LRVky");
    }

    /**
     * Private constructor of OpenSSLCryptUtil.
     * 
     * @throws LibLoadException
     */
    private OpenSSLCryptUtil(Context context) throws LibLoadException
    {
        // Set before loading, so getInstance() can retry with this context even if this
        // constructor throws.
        appContext = context;

        // The wrapper is static, so native libraries are loaded at most once per process. Later
        // constructions only update the context.
        if (wrapper == null)
        {
            Properties props = System.getProperties();

            // Call load lib, attempt load of FIPS, fails to standard, fails to
            // exception
            libStatus = OpenSSLWrapper.loadLibraries(appContext, props.getProperty("os.arch", "Could not find").contains("armv7"));

            // We're running FIPS capable, just set the FIPS bit, everything
            // else is loaded
            if (libStatus == LibLoadResult.ARMV7_SUCCESS)
            {
                wrapper = new OpenSSLWrapper(appContext);
                // FIPS mode is switched on only after the FIPS libraries loaded. The native result
                // is not checked.
                wrapper.awFipsModeSet(1);
            }
            // Running non-FIPS, finish loading libraries
            else if (libStatus == LibLoadResult.OPENSSL_SUCCESS)
            {
                wrapper = new OpenSSLWrapper(appContext);
            }
            // Something failed to load
            else
            {
                // wrapper stays null, so the next construction attempts the load again.
                throw new LibLoadException(libStatus);
            }
        }
    }

    /**
     * Disable the FIPS mode of openssl.
     */
    public static void disableFips()
    {
        // No null check, so the libraries must already be loaded.
        lock.lock();
        try
        {
            // clear the fips flag
            wrapper.awFipsModeSet(0);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Create instance of openSsl.
     * 
     * @throws LibLoadException
     */
    public static synchronized void initialize(Context context) throws LibLoadException
    {
        LanriLorLog.debug("Create new instance of crypto library");
        // Replaces any existing instance. On failure it throws, and the previous instance is kept.
        instance = new OpenSSLCryptUtil(context);
    }

    /**
     * Validate an X509 certificate.
     * 
     * @param x509Certificate
     *            - X509 certificate to validate
     * @param trustedCertPath
     *            - Trusted certification path to validate
     * @return True : certificate is valid, False : Invalid
     */
    public static boolean validateCertificate(String x509Certificate, String trustedCertPath)
    {
        Log.d(TAG, "validateCert() start.");
        lock.lock();
        try
        {
            // Returns false without calling native code when the libraries are not loaded.
            return wrapper == null ? false : wrapper.awValidateX509Certificate(x509Certificate, trustedCertPath);
        }
        finally
        {
            Log.d(TAG, "validateCert() end.");
            lock.unlock();
        }
    }

    /**
     * Create X509Certificate from the given key file.
     * 
     * @param subjectName
     *            - subject name for generation
     * @param keyFile
     *            - key val
     * @param x509CertFilePath
     *            - full path of certificate to generate
     * @param encryptandMacKeyPassword
     *            - used for encrypted certificate
     * @return True : certificate generated, False : certificate not generated
     */
    public static boolean createDeviceIdentity(String subjectName, String keyFile, String x509CertFilePath, String encryptandMacKeyPassword)
    {
        Log.d(TAG, "generateX509Certificate() start.");
        lock.lock();
        try
        {
            // The native call returns 1 on success, and any other value maps to false.
            return wrapper == null ? false : wrapper.awCreateDeviceIdentity(subjectName, keyFile, x509CertFilePath, encryptandMacKeyPassword) == 1;
        }
        finally
        {
            Log.d(TAG, "generateX509Certificate() end.");
            lock.unlock();
        }
    }

    /**
     * Encrypt data with the given key.
     * 
     * @param dataToEncrypt
     *            - data
     * @param key
     *            - key
     * @return encrypted data byte[]
     */
    public static byte[] encryptBytes(byte[] dataToEncrypt, String key)
    {
        lock.lock();
        try
        {
            // No null check on the wrapper or the key. A null key throws NullPointerException.
            return key.equals(specialKeyName) ? wrapper.awByteCipher(dataToEncrypt, key, encryptMode) : wrapper.awByteCipherRandomIV(dataToEncrypt, key.getBytes(), encryptMode);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Decrypt EnvelopedCms using an encrypted device certificate.
     * 
     * @param envelopedCms
     *            : enveloped CMS string
     * @param fileName
     *            : file name (x509) of EnvelopedCms
     * @param eMailAddress
     *            : email address for certificate
     * @return decrypted data byte array
     */
    public static byte[] decryptEnvelopedCms(byte[] envelopedCms, String fileName, String eMailAddress)
    {
        Log.d(TAG, "decryptEnvelopedCms() start.");
        lock.lock();
        try
        {
            // Returns an empty array, not null, when the libraries are not loaded.
            return wrapper == null ? new byte[0] : wrapper.awDecryptEnvelopedCms(envelopedCms, fileName, eMailAddress);
        }
        finally
        {
            Log.d(TAG, "decryptEnvelopedCms() end.");
            lock.unlock();
        }
    }

    /**
     * Create Signed Cms using peer public key.
     * 
     * @param messageBytes
     *            : byte array to encrypt
     * @param certAlg
     *            : hashing algorithm to sign cms
     * @param signerCertFileName
     *            : be certificate identifier
     * @param digiPassword
     *            : server certificate identifier
     * @return signed Cms
     */
    public static byte[] createSignedCms(byte[] messageBytes, String certAlg, String signerCertFileName, String digiPassword)
    {
        Log.d(TAG, "createSignedCms() start.");
        lock.lock();
        try
        {
            return wrapper == null ? new byte[0] : wrapper.awCreateSignedCms(messageBytes, certAlg, signerCertFileName, digiPassword);
        }
        finally
        {
            Log.d(TAG, "createSignedCms() end.");
            lock.unlock();
        }
    }

    /**
     * Create Signed Cms using cert data & message.
     * 
     * @param messageBytes
     *            - byte array to encrypt
     * @param signingCert
     *            - Predefined client/signingCert
     * @param certPassword
     *            - Password for predefined client/signingCert
     * @return createSignedCmsWithPKC12Data signed Cms
     */
    public static byte[] createSignedCmsWithPkcs12(byte[] messageBytes, byte[] signingCert, String certPassword)
    {
        Log.d(TAG, "createSignedCmsWithPKC12Data() start.");

        lock.lock();
        try
        {
            return wrapper == null ? new byte[0] : wrapper.awCreateSignedCmsWithPKC12Data(messageBytes, signingCert, certPassword);
        }
        finally
        {
            Log.d(TAG, "createSignedCmsWithPKC12Data() end.");
            lock.unlock();
        }
    }

    /**
     * Get single instance of openSsl.
     * 
     * @return OpenSSLCryptUtil
     */
    public static synchronized OpenSSLCryptUtil getInstance()
    {
        // Returns null until some constructor has set appContext. A failed creation is retried on
        // the next call.
        if (instance == null && appContext != null)
        {
            try
            {
                instance = new OpenSSLCryptUtil(appContext);
            }
            catch (Exception e)
            {
                // Any failure, including LibLoadException, leaves the instance null.
                instance = null;
                Log.d("LanriLor", "Failed to receive the openssl instance ");
            }
        }

        return instance;
    }

    /**
     * Decrypt data with the given key.
     * 
     * @param dataToDecrypt
     *            - data
     * @param key
     *            - key
     * @return decrypted data byte[]
     */
    public static byte[] decryptBytes(byte[] dataToDecrypt, String key)
    {
        lock.lock();
        try
        {
            if (key.equals(specialKeyName))
            {
                // The pin path has no fallback.
                return wrapper.awByteCipher(dataToDecrypt, key, decryptMode);
            }
            else
            {
                // The random-IV cipher is tried first. A null result falls back to the
                // seedKey-based cipher, and that result, null or not, is returned.
                byte[] decrypted = wrapper.awByteCipherRandomIV(dataToDecrypt, key.getBytes(), decryptMode);
                if (decrypted == null)
                    decrypted = wrapper.awByteCipherMasterkey(dataToDecrypt, key.getBytes(), seedKey, decryptMode);
                return decrypted;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * verify signature and get message.
     * 
     * @param cmsBytes
     *            : message byte array to verify
     * @param fileName
     *            : algorithm key container file name
     * @param eMailAddress
     *            : email address
     * @return decoded byte array
     */
    public static byte[] verifySignatureAndGetMessage(byte[] cmsBytes, String fileName, String eMailAddress)
    {
        Log.d(TAG, "verifySignatureAndGetMessage() start.");
        lock.lock();
        try
        {
            return wrapper == null ? new byte[0] : wrapper.awVerifySignatureAndGetMessage(cmsBytes, fileName, eMailAddress);
        }
        finally
        {
            Log.d(TAG, "verifySignatureAndGetMessage() end.");
            lock.unlock();
        }
    }

    /**
     * returns the root certificate file as a File reference.
     * 
     * @return certification file
     * @throws IOException
     */
    public static File getRootCertFile() throws IOException
    {
        final String filename = "AWDSRoot.cer";
        AssetManager assets = appContext.getAssets();
        InputStream is = assets.open(filename);
        // MODE_PRIVATE replaces the file, so each call copies the asset again. This method does not
        // take the lock.
        OutputStream os = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
        OpenSSLWrapper.copyStream(is, os);
        is.close();
        os.close();
        // openFileOutput writes into getFilesDir(), so this path names the file just written.
        File certificateFile = new File(appContext.getFilesDir().getAbsolutePath() + "/" + filename);

        return certificateFile;
    }

    /**
     * Create EnvelopedCms using peerpublic key.
     * 
     * @param messageBytes
     *            - byte array to encrypt
     * @param fileName
     *            - peer public cert
     * @return data encrypted CMS data byte array
     */
    public static byte[] createEnvelopedCms(byte[] messageBytes, String fileName)
    {
        Log.d(TAG, "createEnvelopedCms() start.");
        lock.lock();
        try
        {
            return wrapper == null ? new byte[0] : wrapper.awCreateEnvelopedCms(messageBytes, fileName);
        }
        finally
        {
            Log.d(TAG, "createEnvelopedCms() end.");
            lock.unlock();
        }
    }

    /*
     * CryptoOperations implementations
     */
    /**
     * Hashes the contents of a file using the specified algorithm.
     * 
     * @param hashFile
     *            the file to hash
     * @param algorithm
     *            the algorithm to use
     * @return a byte array containing the hash value
     */
    @Override
    public byte[] generateFileHash(File hashFile, HashAlgorithm algorithm)
    {
        Log.d(TAG, "generateFileHash() start.");
        lock.lock();
        try
        {
            // An unknown algorithm returns an empty array before any native call.
            if (wrapper == null || algorithm == HashAlgorithm.UNKNOWN_ALGORITHM)
            {
                return new byte[0];
            }

            byte[] fileHash = wrapper.awGenerateFileHash(hashFile.getAbsolutePath(), HashAlgorithm.getAlgorithmName(algorithm));
            // Null or empty native results both become an empty array, never null.
            if (fileHash == null || fileHash.length == 0)
            {
                fileHash = new byte[0];
            }

            return fileHash;
        }
        finally
        {
            Log.d(TAG, "generateFileHash() end.");
            lock.unlock();
        }
    }

    /**
     * Gets the SHA1 Hash value for a byte array.
     * 
     * @param seed
     *            the byte array to hash
     * @return a byte array containing the hash value
     */
    @Override
    public byte[] generateSha1(byte[] seed)
    {
        Log.d(TAG, "generateSHA1() start.");
        lock.lock();
        try
        {
            // The wrapper result is returned unchanged, so it may be null when the libraries are
            // loaded.
            return wrapper == null ? new byte[0] : wrapper.awGenerateSeedHash(seed, "SHA-1");
        }
        finally
        {
            Log.d(TAG, "generateSHA1() end.");
            lock.unlock();
        }
    }

    /**
     * Gets the HMAC SHA1 Hash value for a byte array using a seed key.
     * 
     * @param dataToHash
     *            the data byte array to hash
     * @param seedKey
     *            the seed key to hash
     * @return a byte array containing the hash value
     */
    @Override
    public byte[] generateHmacSha1(byte[] dataToHash, byte[] seedKey)
    {
        Log.d(TAG, "generateHMACSHA1() start.");
        lock.lock();
        try
        {
            return wrapper == null ? new byte[0] : wrapper.awGenerateHMACSHA1(dataToHash, seedKey);
        }
        finally
        {
            Log.d(TAG, "generateHMACSHA1() end.");
            lock.unlock();
        }
    }
}
