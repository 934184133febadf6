/*
 * Callback contract that receives an integer connection status whenever it changes.
 */
package com.lanrilor.gateway;

public interface ConnectionStateListener {
    void onStatusChanged(int status);
}
