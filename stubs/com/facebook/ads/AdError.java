/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
