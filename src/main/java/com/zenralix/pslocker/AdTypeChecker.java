package com.zenralix.pslocker;

/** Tells the ads that show themselves full screen from those a screen draws. */
public final class AdTypeChecker {

    private AdTypeChecker() {
    }

    /** True for an interstitial or rewarded ad, which InsetAdActivity leaves out. */
    public static boolean isFullScreen(AdItem ad) {
        return ad.adObject instanceof FullScreenAdDelegate;
    }
}
