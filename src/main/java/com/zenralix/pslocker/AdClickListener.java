package com.zenralix.pslocker;

/** Told when a shown ad records an impression or is clicked. */
public interface AdClickListener {
    /**
     * Called by AdItem.reportImpression after impressed and impressionTime are set.
     */
    void onVNativeAdImpression(AdItem ad);

    void onVNativeAdClick(AdItem ad);
}
