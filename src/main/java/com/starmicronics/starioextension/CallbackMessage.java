/*
 * Maps one connection outcome to onConnected or onDisconnected calls on both callback kinds a
 * CallbackHolder may hold.
 */
package com.starmicronics.starioextension;

import com.starmicronics.stario.StarResultCode;

/**
 * Posted on StarIoExtManager's Handler: calls whichever callback the holder holds, under the
 * given lock.
 */
class CallbackMessage implements Runnable {
    /**
     * The outcomes a message can carry; every one but Disconnect leads to onConnected.
     */
    enum ConnectResult {
        ConnectSuccess,
        ConnectFailure,
        ConnectFailureInUse,
        ConnectFailureInProcess,
        Disconnect,
    }

    private final ConnectResult connectResult;
    private final CallbackHolder callbackHolder;
    private final Object lock;

    CallbackMessage(ConnectResult connectResult, CallbackHolder callbackHolder, Object lock) {
        this.connectResult = connectResult;
        this.callbackHolder = callbackHolder;
        this.lock = lock;
    }

    public void run() {
        // Both callbacks are read before the lock is taken, so these two values are the ones
        // called even if the holder changes afterwards.
        ConnectionCallback callback = callbackHolder.getCallback();
        IConnectionCallback iCallback = callbackHolder.getICallback();

        // Holding lock while calling keeps these callbacks from running at the same time as other
        // code that synchronises on the same object.
        synchronized (lock) {
            if (connectResult == ConnectResult.Disconnect) {
                if (callback != null) {
                    callback.onDisconnected();
                }
                if (iCallback != null) {
                    iCallback.onDisconnected();
                }
                return;
            }

            // result is true only for ConnectSuccess; the failure kinds all pass false and differ
            // only in resultCode.
            boolean result = connectResult == ConnectResult.ConnectSuccess;
            int resultCode;
            switch (connectResult) {
                case ConnectSuccess:
                    resultCode = StarResultCode.SUCCESS;
                    break;
                case ConnectFailureInUse:
                    resultCode = StarResultCode.FAILURE_IN_USE;
                    break;
                case ConnectFailureInProcess:
                    resultCode = StarResultCode.FAILURE_IN_PROCESS;
                    break;
                // ConnectFailure lands here and reports StarResultCode.FAILURE; Disconnect never
                // reaches this switch because of the early return.
                default:
                    resultCode = StarResultCode.FAILURE;
                    break;
            }

            // When the holder has both kinds, the ConnectionCallback is called first, then the
            // IConnectionCallback, with the same arguments.
            if (callback != null) {
                callback.onConnected(result, resultCode);
            }
            if (iCallback != null) {
                iCallback.onConnected(result, resultCode);
            }
        }
    }
}
