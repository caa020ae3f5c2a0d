package com.starmicronics.stario;

/**
 * Thrown by the port and manager classes when a printer request fails. The error code is one of
 * StarResultCode's codes; without one it is StarResultCode.FAILURE.
 */
public class StarIOPortException extends Exception {
    private final int errorCode;

    public StarIOPortException(String message) {
        this(message, StarResultCode.FAILURE);
    }

    public StarIOPortException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
