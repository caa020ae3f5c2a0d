/*
 * Holds one of two callback kinds: each constructor fills only its own field, so the getter for
 * the kind not passed in returns null.
 */
package com.starmicronics.starioextension;

class CallbackHolder
{
    private ConnectionCallback callback;
    private IConnectionCallback iCallback;

    CallbackHolder(ConnectionCallback callback) {
        this.callback = callback;
    }

    CallbackHolder(IConnectionCallback callback) {
        iCallback = callback;
    }

    ConnectionCallback getCallback()
    {
        return callback;
    }

    IConnectionCallback getICallback()
    {
        return iCallback;
    }
}
