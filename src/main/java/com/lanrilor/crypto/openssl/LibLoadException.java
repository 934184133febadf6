package com.lanrilor.crypto.openssl;

/**
 * An exception to be thrown when a library load exception has occurred.
 */
public final class LibLoadException extends Exception
{
    /**
     * When thrown by OpenSSLCryptUtil, this always holds one of the failure results.
     */
    private LibLoadResult     mStatus = null;

    /**
     * Constructor
     * 
     * @param status
     *            Status of library loading
     */
    public LibLoadException(LibLoadResult status)
    {
        this.mStatus = status;
    }
}
