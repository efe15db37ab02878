package com.zenralix.pslocker;

import com.taltevel.ads.formats.VNativeAdView;

/** Draws a network's ad into the ad card, and destroys it (bindAd). */
public interface AdViewBinder {
    void bindView(VNativeAdView view, AdItem ad);

    /**
     * The destroy step that the type comment names; it takes no view.
     */
    void bindAd(AdItem ad);
}
