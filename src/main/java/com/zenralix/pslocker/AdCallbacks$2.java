package com.zenralix.pslocker;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class AdCallbacks$2 implements Response.ErrorListener {

    /**
     * Errors are ignored here; nothing is logged or retried.
     */
    @Override
    public final void onErrorResponse(VolleyError adError) {
    }
}
