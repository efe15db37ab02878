/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.network;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.volley.VolleyError;

public final class AdRequest {
    final String adUnitId;
    final Listener listener;

    public AdRequest(String url, AdFormat format, String adUnitId, Context context, Listener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(AdResponse response);
        void onErrorResponse(VolleyError error);
    }
}
