/*
 * Full-screen delegate for rewarded video whose refresh calls clearDelegate.
 */
package com.zenralix.pslocker;

public final class MoPubRewardedVideoAd extends FullScreenAdDelegate implements Refreshable {
    @Override
    public void refresh() {
        clearDelegate();
    }
}
