package com.lanrilor.download;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

/**
 * The interface for the network monitoring utility.
 */

interface NetworkStatus {

    /**
     * Gets the active network information.
     */

    NetworkInfo getActiveNetworkInfo();

    /**
     * Check to see if we are online.
     */

    boolean isOnline();

    /**
     * Check to see if we are on Wi-Fi
     */

    boolean isWifiConnected();

    /**
     * Handles a broadcast intent.
     *
     * @param intent The intent to handle.
     */

    void handleIntent(Intent intent);

    /**
     * Gets the current max size.
     *
     * @return the max size, or null.
     */

    Long getMaxSize();

    /**
     * Gets the current min size.
     *
     * @return the min size, or null.
     */

    Long getMinSize();

    /**
     * Gets the start time, in milliseconds.
     *
     * @return the start time.
     */

    long getStartTime();

    /**
     * Checks to see if a calling package can access the network.
     */

    boolean checkPackageAccess(int pid, String packageName) throws PackageManager.NameNotFoundException;
}
