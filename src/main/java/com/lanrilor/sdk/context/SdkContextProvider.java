package com.lanrilor.sdk.context;

/**
 * Holds the single SDKContext instance, created once when this class is loaded.
 */
public final class SdkContextProvider {

    /**
     * Created once, when the class loads. Callers cast it to SdkContextImpl, so it must stay that
     * type.
     */
    private static SDKContext instance = new SdkContextImpl();

    /**
     * Returns the instance of the context implementation.
     *
     * @return instance of SDKContext.
     */
    public static synchronized SDKContext getInstance() {
        return instance;
    }
}
