package com.lanrilor.crypto.openssl;

import java.io.File;

/**
 * OpenSSLCryptUtil implements this and returns an empty array instead of calling native code when
 * its wrapper is not loaded.
 */
public interface CryptoOperations
{
    /**
     * Hashes the contents of a file using the specified algorithm.
     * 
     * @param file
     *            the file to hash
     * @param alg
     *            the algorithm to use
     * @return a byte array containing the hash value
     */
    byte[] generateFileHash(File file, HashAlgorithm alg);

    /**
     * Gets the SHA1 Hash value for a byte array.
     * 
     * @param seed
     *            the byte array for which to calculate a SHA1 hash
     * @return a byte array containing the hash value
     */
    byte[] generateSha1(byte[] seed);

    /**
     * Gets the HMAC SHA1 Hash value for a byte array using a seed key.
     * 
     * @param dataToHash
     *            the data byte array to hash
     * @param seedKey
     *            the seed key to hash
     * @return a byte array containing the hash value
     */
    byte[] generateHmacSha1(byte[] dataToHash, byte[] seedKey);
}
