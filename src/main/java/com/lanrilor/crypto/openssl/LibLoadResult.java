package com.lanrilor.crypto.openssl;

/**
 * An enumeration containing the status of OpenSSL library loading.
 */
public enum LibLoadResult
{
    /**
     * Loading the libraries threw an exception.
     */
    LIB_LOAD_EXCEPTION(-3),

    /**
     * The CPU architecture is not supported.
     */
    OPENSSL_FAILURE(-2),

    /**
     * ARM V7 libraries were required but the device is not ARM V7 or AArch64.
     */
    ARMV7_FAILURE(-1),

    /**
     * The FIPS OpenSSL libraries were loaded on an ARM V7 or AArch64 device.
     */
    ARMV7_SUCCESS(0),

    /**
     * The standard OpenSSL libraries were loaded.
     */
    OPENSSL_SUCCESS(1);

    /**
     * Initialize the enumeration.
     * 
     * @param code
     *            the associated code
     */
    LibLoadResult(int code)
    {
        // Negative codes are failures. ARMV7_SUCCESS is 0, so zero must not be read as failure.
        this.code = code;
    }

    /**
     * The associated library load status code.
     */
    public final int code;
}
