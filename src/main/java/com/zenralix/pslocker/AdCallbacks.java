package com.zenralix.pslocker;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Holds no members; its nested listener classes carry the callbacks.
 */
public final class AdCallbacks {

    public static final class NoOpResponseListener implements Response.Listener {

        /**
         * Success results are ignored; this callback does nothing.
         */
        @Override
        public final void onResponse(Object response) {
        }
    }

    public static final class NoOpErrorListener implements Response.ErrorListener {

        /**
         * Errors are ignored here; nothing is logged or retried.
         */
        @Override
        public final void onErrorResponse(VolleyError error) {
        }
    }

    public static final class InstallRecordCallback implements ResolveRequest.ResolveCallback {
        final AdItem ad;

        public InstallRecordCallback(AdItem adItem) {
            this.ad = adItem;
        }

        @Override
        public final void onResolved(ResolveRequest request, boolean needOfferStore, Uri offerUri,
                                     String realPackageName, boolean noResolveProgressForSure) {
            // A null offer URI is saved as an empty string; the record keeps the offer's click URL and
            // the time of the click's resolution.
            String referrer = "";
            if (offerUri != null) {
                referrer = offerUri.toString();
            }
            AdInstallCache.saveInstallRecord(this.ad, referrer, request.clickUrl, System.currentTimeMillis());
        }
    }
}
