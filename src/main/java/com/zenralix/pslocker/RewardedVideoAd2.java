package com.zenralix.pslocker;

public final class RewardedVideoAd2 extends FullScreenAdDelegate implements Refreshable {
    @Override
    public void refresh() {
        clearDelegate();
    }
}
