/*
 * Holds a Google Mobile Ads rewarded video for the full-screen delegate. refresh destroys the
 * video when one is set and then clears the delegate, so a null rewardedVideoAd is tolerated.
 */
package com.zenralix.pslocker;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class AdMobRewardedVideoAd extends FullScreenAdDelegate implements Refreshable {
    public RewardedVideoAd rewardedVideoAd;

    @Override
    public void refresh() {
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
        }
        clearDelegate();
    }
}
