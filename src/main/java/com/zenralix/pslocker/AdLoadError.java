package com.zenralix.pslocker;

/** An ad load failure with its error code (10000 network, 20000 policy, 30000 adapter). */
public class AdLoadError extends Exception {
    public int errorCode;

    public AdLoadError(String message) {
        // Code 0 means no category.
        this(message, 0);
    }

    public AdLoadError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdLoadError(Exception cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        // A wrapped exception always counts as an adapter failure; a null cause gives a null
        // message.
        this.errorCode = 30000;
    }
}
