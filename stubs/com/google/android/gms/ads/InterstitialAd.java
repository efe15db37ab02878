/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public boolean isLoading() { return loading; }
    public boolean isLoaded() { return loaded; }

    /** Shows the loaded ad, which its viewer then closes. */
    public void show() {
        if (!loaded || listener == null) return;
        loaded = false;
        AdRequest.answer(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdRequest.answer(() -> {
            loading = false;
            loaded = !TextUtils.isEmpty(adUnitId);
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(); else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }
}
