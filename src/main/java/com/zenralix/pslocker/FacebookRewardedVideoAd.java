/*
 * Holds a Facebook rewarded video for the full-screen delegate. refresh clears the delegate first
 * and then destroys the video if one is set, the reverse of the order in the Google Mobile Ads
 * wrapper.
 */
package com.zenralix.pslocker;

import com.facebook.ads.RewardedVideoAd;

public final class FacebookRewardedVideoAd extends FullScreenAdDelegate implements Refreshable {
    public RewardedVideoAd rewardedVideoAd;

    @Override
    public void refresh() {
        clearDelegate();
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
        }
    }
}
