package com.zenralix.pslocker;

public final class AdCallbacks$1 implements RequestCallbacks.SuccessListener {

    /**
     * Success results are ignored; this callback does nothing.
     */
    @Override
    public final void onSuccess(Object obj) {
    }
}
