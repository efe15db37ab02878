package com.zenralix.pslocker;

import com.android.volley.Response;

public final class AdCallbacks$1 implements Response.Listener {

    /**
     * Success results are ignored; this callback does nothing.
     */
    @Override
    public final void onResponse(Object obj) {
    }
}
