package com.lanrilor.crypto.openssl;

/**
 * Codes run from 0 to 4. getAlgorithmName gives the name that generateFileHash passes to the
 * native file hash.
 */
public enum HashAlgorithm
{
    /**
     * Unknown algorithm for error handling.
     */
    UNKNOWN_ALGORITHM(0),

    /**
     * Message Digest v5.0 algorithm.
     */
    MD5(1),

    /**
     * Secure Hash Algorithm version 1 (legacy).
     */
    FIPS_SHA1_LEGACY(2),

    /**
     * Secure Hash Algorithm version 2 using SHA-256.
     */
    FIPS_SHA_256(3),

    /**
     * Secure Hash Algorithm version 2 using SHA-512.
     */
    FIPS_SHA_512(4);

    /**
     * Initialize the enumeration.
     * 
     * @param code
     *            the associated code
     */
    HashAlgorithm(int code)
    {
        this.code = code;
    }

    /**
     * The associated hash algorithm code.
     */
    public final int code;

    /**
     * Get the standard hash algorithm name.
     * 
     * @param alg
     *            the hash algorithm associated with the name
     * @return the standard hash algorithm name
     */
    public static String getAlgorithmName(HashAlgorithm alg)
    {
        String algorithmName = "Unknown Algorithm";
        // Switching on a null value throws NullPointerException.
        switch (alg)
        {
            case MD5:
                algorithmName = "MD5";
                break;
            case FIPS_SHA1_LEGACY:
                algorithmName = "SHA1";
                break;
            case FIPS_SHA_256:
                algorithmName = "SHA256";
                break;
            case FIPS_SHA_512:
                algorithmName = "SHA512";
                break;
            // UNKNOWN_ALGORITHM keeps "Unknown Algorithm". generateFileHash returns before
            // sending it.
            case UNKNOWN_ALGORITHM:
            default:
                break;
        }

        return algorithmName;
    }
}
