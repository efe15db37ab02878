package com.zenralix.pslocker;

import android.os.Bundle;

/** Told what happens to a full-screen ad. */
public interface FullScreenAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /**
     * reward carries the reward's details in a Bundle, as the ad passes them on.
     */
    void onRewarded(Bundle reward);
}
