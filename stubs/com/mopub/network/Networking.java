/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.volley.NetworkResponse;
import com.mopub.volley.VolleyError;

public final class Networking {
    private static final RequestQueue queue = new RequestQueue();

    public static RequestQueue getRequestQueue(Context context) {
        return queue;
    }

    /** Answers an ad request on the main thread: an ad for its unit, or a 400 without one. */
    public static final class RequestQueue {
        /**
         * Sends nothing; the SDK's queue makes the HTTP request.
         */
        public void add(AdRequest request) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (TextUtils.isEmpty(request.adUnitId)) request.listener.onErrorResponse(new VolleyError("no ad unit", new NetworkResponse(400)));
                else request.listener.onSuccess(new AdResponse(request.adUnitId));
            });
        }
    }
}
