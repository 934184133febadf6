/*
 * Callbacks for gateway start, stop completion, state codes and change notices.
 */
package com.lanrilor.gateway;

public interface GatewayListener {
    void notifyListeners();

    void notifyConfigChanged();

    void onStarted();

    void onStateChanged(int code);

    void onStopComplete();
}
