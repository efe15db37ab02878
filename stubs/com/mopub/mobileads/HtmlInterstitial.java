/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/** The custom event the stand-in server names: loaded when its server extras name an ad unit. */
public class HtmlInterstitial extends CustomEventInterstitial {
    private CustomEventInterstitialListener listener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        if (TextUtils.isEmpty(serverExtras.get("adUnit"))) listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        else listener.onInterstitialLoaded();
    }

    /** Shows the loaded ad, which its viewer then closes. */
    @Override
    protected void showInterstitial() {
        if (listener == null) return;
        listener.onInterstitialShown();
        listener.onInterstitialDismissed();
    }

    @Override
    protected void onInvalidate() {
        listener = null;
    }
}
