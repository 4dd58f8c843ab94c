// Stands in for Firebase's SendException: why the FCM server refused an upstream message.
package com.google.firebase.messaging;

public final class SendException extends Exception {
    public static final int ERROR_INVALID_PARAMETERS = 1;
    public static final int ERROR_SIZE = 2;

    private final int errorCode;

    SendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
