/* Stand-in for the Facebook Audience Network SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the placement id, an empty id fails. */
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd extends BaseAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows the loaded ad, which its viewer then closes. */
    public boolean show() {
        InterstitialAdListener l = (InterstitialAdListener) listener;
        if (l == null) return false;
        answer(() -> {
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
        return true;
    }
}
