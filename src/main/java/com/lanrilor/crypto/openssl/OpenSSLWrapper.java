package com.lanrilor.crypto.openssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.lanrilor.util.LanriLorLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Java wrapper for the native Open SSL APIs.
 */
public class OpenSSLWrapper
{
    // message prefix for all log messages
    private static final String logPrefix = OpenSSLWrapper.class.getSimpleName() + ":: ";
    /**
     * Static and shared. The latest constructor or loadLibraries call replaces it.
     */
    private static Context      appContext;

    static
    {
        // Runs when the class is first initialized, before loadLibraries or any native method can
        // be used.
        System.loadLibrary("coredevice");
    }

    /**
     * Constructor
     * 
     * @param context
     *            Application context
     */
    public OpenSSLWrapper(Context context)
    {
        appContext = context;
    }

    /**
     * Finds version code for specified package. If it is not exist, returns -1.
     * 
     * @param context
     *            context
     * @param packageName
     *            package name
     * @return version code
     */
    private static int getPackageVersionCode(Context context, String packageName)
    {
        // -1 means the package was not found. copyLibrary stores this code and compares against
        // it.
        int intVersionCode = -1;
        PackageManager manager = context.getPackageManager();

        try
        {
            PackageInfo packageinfo = manager.getPackageInfo(packageName, 0);
            if (packageinfo != null)
            {
                intVersionCode = packageinfo.versionCode;
            }
        }
        catch (Exception nameException)
        {
            LanriLorLog.debug(packageName + " not installed.");
        }

        return intVersionCode;
    }

    /**
     * Copies and loads the OpenSSL libraries for the device's CPU
     * architecture. On ARMv7/AArch64 devices the FIPS libraries are loaded and
     * LibLoadResult.ARMV7_SUCCESS is returned; on armv6 or x86 devices the
     * standard libraries are loaded and LibLoadResult.OPENSSL_SUCCESS is
     * returned. If <i>armv7Required</i> is set to <code>true</code> on any
     * other architecture, LibLoadResult.ARMV7_FAILURE is returned. An unknown
     * architecture gives LibLoadResult.OPENSSL_FAILURE and a load error gives
     * LibLoadResult.LIB_LOAD_EXCEPTION.
     * 
     * @param context
     *            the application context
     * @param armv7Required
     *            is the ability to load ARM v7 libraries required
     * @return LibLoadResult
     */
    public static LibLoadResult loadLibraries(Context context, boolean armv7Required)
    {
        appContext = context;
        LibLoadResult libLoadResult;

        try
        {
            Properties props = System.getProperties();
            // Both branches copy to the same two file names, so the load paths do not depend on
            // the architecture.
            final String libCryptoName = appContext.getFilesDir().getAbsolutePath() + "/libcrypto.so.1.0.1";
            final String libSSLName = appContext.getFilesDir().getAbsolutePath() + "/libssl.so.1.0.1";
            // The default matches no architecture check. It leads to ARMV7_FAILURE when
            // armv7Required is set, otherwise to OPENSSL_FAILURE.
            String lib_arch = props.getProperty("os.arch", "Could not find");

            // Check if aarch64/armv7 is available on device
            if (lib_arch.contains("armv7") || lib_arch.contains("aarch64"))
            {
                // Load fips libraries
                copyLibrary(context, "libcrypto_fips.so.1.0.1", "libcrypto.so.1.0.1", lib_arch);
                // The FIPS assets are stored under the plain library names, so one path works for
                // every architecture.
                copyLibrary(context, "libssl_fips.so.1.0.1", "libssl.so.1.0.1", lib_arch);
                // libcrypto must load before libssl, which links against it. Keep this order.
                System.load(libCryptoName);
                System.loadLibrary("fips_main");
                System.load(libSSLName);
                libLoadResult = LibLoadResult.ARMV7_SUCCESS;
            }
            else if (armv7Required)
            {
                // Reached only when the arch has neither armv7 nor aarch64, so an aarch64 device
                // satisfies armv7Required.
                libLoadResult = LibLoadResult.ARMV7_FAILURE;
            }
            else
            {
                // Check for known build, armv6, x86, etc.
                lib_arch = props.getProperty("os.arch", "Could not find");

                // armv6
                if (lib_arch.contains("armv6"))
                {
                    copyLibrary(context, "libcrypto_armv6.so.1.0.1", "libcrypto.so.1.0.1", lib_arch);
                    copyLibrary(context, "libssl_armv6.so.1.0.1", "libssl.so.1.0.1", lib_arch);
                }
                // x86 generic
                else if (lib_arch.contains("x86") || lib_arch.contains("i686"))
                {
                    copyLibrary(context, "libcrypto_x86.so.1.0.1", "libcrypto.so.1.0.1", lib_arch);
                    copyLibrary(context, "libssl_x86.so.1.0.1", "libssl.so.1.0.1", lib_arch);
                }
                // unknown chipset
                else
                {
                    // Returns before any library is copied or loaded.
                    return LibLoadResult.OPENSSL_FAILURE;
                }

                // Same order as the FIPS branch: libcrypto first, then libssl, then the main
                // library that uses both.
                System.load(libCryptoName);
                System.load(libSSLName);
                System.loadLibrary("SSL_main");

                libLoadResult = LibLoadResult.OPENSSL_SUCCESS;
            }
        }
        catch (Exception | UnsatisfiedLinkError exception)
        {
            // Exceptions and link errors thrown while loading (a missing or broken library file)
            // end here as LIB_LOAD_EXCEPTION. copyLibrary handles its own failures and only logs
            // them.
            libLoadResult = LibLoadResult.LIB_LOAD_EXCEPTION;
            LanriLorLog.error(logPrefix + "Load Library exception: " + exception);
        }

        return libLoadResult;
    }

    /**
     * Silently copy the native libraries from the APK built for the specific
     * platform
     * 
     * @param context
     * @param src
     * @param dst
     * @param lib_arch
     */
    private static void copyLibrary(Context context, String src, String dst, String lib_arch)
    {
        AssetManager assets = context.getAssets();
        File lib = context.getFileStreamPath(dst);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int currentAppVersionCode = getPackageVersionCode(context, context.getPackageName());

        // An existing copy is kept only if its recorded version code is at least the current one
        // and its recorded arch matches. Otherwise it is deleted and copied again.
        if (lib.exists())
        {
            int versionedCode = -1;
            // The version key is built from the asset name and the arch key from the target name,
            // for example "libcrypto_fips.so.1.0.1_version_code" and
            // "libcrypto.so.1.0.1_openssl_lib_arch".
            String alreadyCopiedLatestLibPreference = src + "_version_code";
            // A missing entry defaults to -1, which fails the check unless the current code is
            // also -1.
            versionedCode = prefs.getInt(alreadyCopiedLatestLibPreference, -1);

            String lib_arch_key = dst + "_openssl_lib_arch";
            // A missing arch entry defaults to the current arch, so it counts as a match.
            String lib_arch_of_existing_lib = prefs.getString(lib_arch_key, lib_arch);
            LanriLorLog.debug(logPrefix + " Is CPU arch. same ? -> " + lib_arch_of_existing_lib.equalsIgnoreCase(lib_arch));

            if (versionedCode >= currentAppVersionCode && lib_arch_of_existing_lib.equalsIgnoreCase(lib_arch))
            {
                LanriLorLog.info(logPrefix + dst + " already exists");
                return;
            }

            LanriLorLog.info(logPrefix + src + " is old shared library, so deleting the file " + dst + "  : " + lib.delete());
        }

        LanriLorLog.info(logPrefix + dst + " openSSL share library is being copied for applicaiton version code : " + currentAppVersionCode);
        // Both streams are closed however the copy ends.
        try (InputStream inputStream = assets.open(src); OutputStream fOut = context.openFileOutput(dst, Context.MODE_APPEND))
        {
            copyStream(inputStream, fOut);

            // The version and arch are recorded only after a full copy, so a failed copy is tried
            // again on the next load.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(src + "_version_code", currentAppVersionCode);
            edit.putString(dst + "_openssl_lib_arch", lib_arch);
            edit.commit();

            LanriLorLog.info(logPrefix + dst + " file sucessfully copied. ");
        }
        catch (Exception exception)
        {
            LanriLorLog.error(logPrefix + "Load Versioned Library exception: " + exception);
        }
    }

    /**
     * Utility method to read from a stream and write to another stream.
     * 
     * @param inputStream
     * @param outputStream
     * @throws IOException
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
    {
        // Copies in 4096-byte chunks until end of stream. Neither stream is closed here, so the
        // caller must close both.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * Returns Hashed byte array of the given file.
     * 
     * @param filename
     *            - Name of the target file.
     * @param algorithmName
     *            - hash algorithm {MD5, SHA1, SHA256, SHA512}
     * @return - hash value as byte[]
     */
    public native synchronized byte[] awGenerateFileHash(String filename, String algorithmName);

    /**
     * set fips mode of openssl.
     * 
     * @param mode
     *            1 = fips enable , 0 = fips disable
     * @return int : 1 = success, 0 = fail
     */
    public native synchronized int awFipsModeSet(int mode);

    /**
     * generate HMACSHA1 hash of a message.
     * 
     * @param message
     *            - message
     * @param seedKey
     *            - seed key
     * @return hashed message(byte array)
     */
    public native synchronized byte[] awGenerateHMACSHA1(byte[] message, byte seedKey[]);

    /**
     * Hash a seed with the given algorithm.
     * 
     * @param seed
     *            - message
     * @param algorithmName
     *            - hash algorithm
     * @return hashed message(byte array)
     */
    public native synchronized byte[] awGenerateSeedHash(byte[] seed, String algorithmName);

    /**
     * Sign compressed enrollment request
     * 
     * @param compressedEnrollmentRequest
     *            - byte array of command data
     * @param keyContainerIssuer
     *            - signer
     * @param keyStore
     *            - key store
     * @param password
     *            - digital signature password or master password
     * @return signed compressed enrollment request
     */
    public native synchronized byte[] awCreateSignedCms(byte[] compressedEnrollmentRequest, String keyContainerIssuer,
            String keyStore, String password);

    /**
     * decrypt EnvelopedCms using an encrypted device certificate.
     * 
     * @param envelopedCms
     *            - enveloped CMS byte array
     * @param keyContainer
     *            - key container
     * @param masterPassword
     *            - master password
     * @return decrypted data
     */
    public native synchronized byte[] awDecryptEnvelopedCms(byte[] envelopedCms, String keyContainer, String masterPassword);

    /**
     * Verify Enrollment Response and Get Signed Data
     * 
     * @param stream
     *            - compressed response stream
     * @param algorithmDetailFileId
     *            - algorithm detail file id
     * @param trustedCertPath
     *            - trusted certificate path
     * @return decoded byte array
     */
    public native synchronized byte[] awVerifySignatureAndGetMessage(byte[] stream, String algorithmDetailFileId,
            String trustedCertPath);

    /**
     * create EnvelopedCms using peer public key.
     * 
     * @param messageBytes
     *            - byte array to encrypt
     * @param pubCertFileName
     *            - peer public cert(pem file)
     * @return data encrypted CMS data byte array
     */
    public native synchronized byte[] awCreateEnvelopedCms(byte[] messageBytes, String pubCertFileName);

    /**
     * create X509Certificate from the given key file.
     * 
     * @param subject
     *            - subject name of certificate
     * @param keyFileName
     *            - path and name of RSA key file(pem)
     * @param x509FileNameToStore
     *            - name of out put certificate file
     * @param certAlg
     *            - certificate algorithm
     * @return 1 = success, 0 = fail
     */
    public native synchronized int awCreateDeviceIdentity(String subject, String keyFileName, String x509FileNameToStore, String certAlg);

    /**
     * Validate an X509 certificate against a trusted certificate.
     * 
     * @param x509Certificate
     *            - X509 certificate file path
     * @param trustedCertificate
     *            - trusted certificate
     * @return true if the certificate is valid
     */
    public native synchronized boolean awValidateX509Certificate(String x509Certificate, String trustedCertificate);

    /**
     * Cipher data with the given key and master key.
     * 
     * @param dataToEncrypt
     *            - data
     * @param key
     *            - key
     * @param masterKey
     *            - master key
     * @param mode
     *            - encrypt(1), decrypt(0)
     * @return ciphered data byte[]
     */
    public native synchronized byte[] awByteCipherMasterkey(byte[] dataToEncrypt, byte[] key, byte[] masterKey, int mode);

    /**
     * Cipher data with the given key using a random IV.
     */
    public native synchronized byte[] awByteCipherRandomIV(byte[] dataToEncrypt, byte[] key, int mode);
    
    /**
     * Cipher data with the given pin.
     * 
     * @param dataToEncrypt
     *            - data
     * @param pin
     *            - pin code
     * @param mode
     *            - encrypt(1), decrypt(0)
     * @return ciphered data byte[]
     */
    public native synchronized byte[] awByteCipher(byte[] dataToEncrypt, String pin, int mode);

    /**
     * Sign data using pkcs12 data
     * 
     * @param dataToSign
     *            : data to sign
     * @param pkcs12Data
     *            - pkcs12 data
     * @param signatureDetail
     *            : signature detail
     * @return byte[] = signed data byte array
     */
    public native synchronized byte[] awCreateSignedCmsWithPKC12Data(byte[] dataToSign, byte[] pkcs12Data, String signatureDetail);
}
