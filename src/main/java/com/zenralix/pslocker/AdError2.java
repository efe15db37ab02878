package com.zenralix.pslocker;

/** An ad load failure with its error code (10000 network, 20000 policy, 30000 adapter). */
public class AdError2 extends Exception {
    public int errorCode;

    public AdError2(String message) {
        this(message, 0);
    }

    public AdError2(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdError2(Exception cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.errorCode = 30000;
    }
}
