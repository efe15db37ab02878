/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Hands out one shared rewarded video object, as the real SDK does; unlike it, initialize does
 * nothing here.
 */
public final class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationCode) {}

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd() {
                private RewardedVideoAdListener listener;
                private boolean loaded;

                @Override public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
                @Override public boolean isLoaded() { return loaded; }
                @Override public void destroy(Context context) { loaded = false; }
                @Override public void destroy() { loaded = false; }

                @Override public void show() {
                    if (!loaded || listener == null) return;
                    loaded = false;
                    AdRequest.answer(() -> {
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        // The reward is always type "reward" and amount 1, while the real SDK
                        // takes these from the ad unit's settings.
                        listener.onRewarded(new RewardItem() {
                            @Override public String getType() { return "reward"; }
                            @Override public int getAmount() { return 1; }
                        });
                        listener.onRewardedVideoAdClosed();
                    });
                }

                @Override public void loadAd(String adUnitId, AdRequest request) {
                    AdRequest.answer(() -> {
                        loaded = !TextUtils.isEmpty(adUnitId);
                        if (listener == null) return;
                        if (loaded) listener.onRewardedVideoAdLoaded(); else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    });
                }
            };
        }
        return rewardedVideoAd;
    }
}
