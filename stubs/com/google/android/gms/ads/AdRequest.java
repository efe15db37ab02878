/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** Runs the answer to a load on the main thread. */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
