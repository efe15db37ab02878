/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** A loadable ad: loadAd answers its listener on the main thread. */
abstract class BaseAd implements Ad {
    final String placementId;
    AdListener listener;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    /** Runs an answer on the main thread. */
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Answers without a network fetch, unlike the real SDK.
     */
    @Override
    public void loadAd() {
        answer(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(placementId)) listener.onError(this, AdError.NO_FILL); else listener.onAdLoaded(this);
        });
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
