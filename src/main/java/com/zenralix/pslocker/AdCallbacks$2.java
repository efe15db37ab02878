package com.zenralix.pslocker;

public final class AdCallbacks$2 implements RequestCallbacks.ErrorListener {

    /**
     * Errors are ignored here; nothing is logged or retried.
     */
    @Override
    public final void onError(AdError3 adError) {
    }
}
