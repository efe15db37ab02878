/*
 * Holds a Google Mobile Ads interstitial for the full-screen delegate. refresh only clears the
 * delegate and leaves interstitialAd untouched.
 */
package com.zenralix.pslocker;

import com.google.android.gms.ads.InterstitialAd;

public final class AdMobInterstitialAd extends FullScreenAdDelegate implements Refreshable {
    public InterstitialAd interstitialAd;

    @Override
    public void refresh() {

        clearDelegate();
    }
}
