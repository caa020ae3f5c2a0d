package com.starmicronics.starioextension;

/**
 * Reports the end of StarIoExtManager's connect and disconnect on the main looper. resultCode is
 * one of StarResultCode's codes.
 */
public interface IConnectionCallback {
    void onConnected(boolean result, int resultCode);

    void onDisconnected();
}
