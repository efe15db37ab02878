/*
 * Holds a Facebook interstitial for the full-screen delegate. refresh destroys it and then clears
 * the delegate, so interstitialAd must be set before refresh is called.
 */
package com.zenralix.pslocker;

import com.facebook.ads.InterstitialAd;

public final class FacebookInterstitialAd extends FullScreenAdDelegate implements Refreshable {
    public InterstitialAd interstitialAd;

    @Override
    public void refresh() {
        interstitialAd.destroy();
        clearDelegate();
    }
}
