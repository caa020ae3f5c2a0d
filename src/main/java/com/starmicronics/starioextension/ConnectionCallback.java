package com.starmicronics.starioextension;

/**
 * Reports the end of StarIoExtManager's connect and disconnect on the main looper. resultCode is
 * one of StarResultCode's codes. Both methods do nothing; a subclass overrides those it needs.
 */
public abstract class ConnectionCallback {
    public void onConnected(boolean result, int resultCode) {
    }

    public void onDisconnected() {
    }
}
