/*
 * Loads an AdMob rewarded video through the SDK's shared instance and tracks it in AdapterState
 * under entry 15, starting a request only when that entry reports it is ready to load. loadAd
 * checks the unit id on the calling thread and posts the rest to a main-looper handler. The
 * listener stores a loaded ad in AdapterState and forwards events to the load and interaction
 * listeners and to an AdMobRewardedVideoAd wrapper. When a reward is earned it records a daily
 * show and builds a reward bundle. On close it destroys the SDK ad, reports the close with the
 * reward flag and clears the entry.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class AdmobRewardAdapter implements NativeLoader<AdItem> {
    private Handler mainHandler;

    public AdmobRewardAdapter(Context context, String admobAppId) {
        AdMobInitializer.initialize(context.getApplicationContext(), admobAppId);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadAd(
            final Context context,
            final Bundle bundle,
            final LoadListener<AdItem> loadListener,
            final InteractionListener<AdItem> interactionListener) {
        final String placementId = bundle.getString(AdMobInitializer.unitKeyName);
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no admob placement id",
                    30000));
            return;
        }

        Runnable runnable = new Runnable() {
            // A field of the runnable, so every listener callback shares it. It stays null until a
            // load finds the ad ready.
            AdItem rewardAd;
            @Override public void run() {
                // When entry 15 is not ready, the load fails immediately with a readiness error
                // and nothing is requested.
                if (AdapterState.isReadyToLoad(15)) {
                    try {
                        // The SDK hands out a shared rewarded video instance, so the listener set
                        // below replaces any listener set by an earlier load.
                        final RewardedVideoAd rewardedVideoAd = MobileAds
                                .getRewardedVideoAdInstance(context);
                        final AdMobRewardedVideoAd adMobRewardedVideoAd
                                = new AdMobRewardedVideoAd();
                        rewardedVideoAd.setRewardedVideoAdListener(
                                new RewardedVideoAdListener() {
                                    // Set only by onRewarded and passed to the close report, so a
                                    // close without a reward reports false.
                                    boolean rewarded = false;

                                    @Override public void onRewardedVideoAdLoaded() {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded.");
                                        // The item is built only if the SDK says the ad is ready.
                                        // Otherwise rewardAd stays null, and the else branch
                                        // reports a failure and resets entry 15.
                                        if (rewardedVideoAd.isLoaded()) {
                                            adMobRewardedVideoAd.rewardedVideoAd = rewardedVideoAd;
                                            rewardAd = new AdItem.Builder().setSource(15).setAdObject(adMobRewardedVideoAd).ad;
                                        }
                                        if (null != rewardAd) {
                                            loadListener.onLoadSucceeded(bundle, rewardAd);
                                            adMobRewardedVideoAd.onAdLoaded();
                                            AdapterState.setAd(15, rewardAd);
                                        } else {
                                            loadListener.onLoadFailed(bundle, new AdLoadError(
                                                    "admob ad error unknown reasion",
                                                    30000));
                                            AdapterState.resetAdapter(15);
                                        }
                                    }

                                    @Override public void onRewardedVideoAdOpened() {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoAdOpened.");
                                        interactionListener.onAdClosed(rewardAd);
                                        adMobRewardedVideoAd.onAdShown();
                                    }

                                    @Override public void onRewardedVideoStarted() {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoStarted.");
                                    }

                                    @Override public void onRewardedVideoAdClosed() {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoAdClosed.");
                                        adMobRewardedVideoAd.onAdClosed();
                                        // Close runs in this order: the wrapper is notified, the
                                        // SDK ad is destroyed, the close is reported with the
                                        // reward flag, and entry 15 is cleared.
                                        rewardedVideoAd.destroy(context);
                                        AdEventReporter.reportAdClose(rewardAd, rewarded);
                                        AdapterState.clearAdapter(15);
                                    }

                                    @Override public void onRewarded(RewardItem rewardItem) {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewarded. type="
                                                + rewardItem.getType() + " amount=" + rewardItem.getAmount());
                                        if (null != rewardAd) {
                                            // A daily show is recorded only when a load produced
                                            // an item. The reward flag and the wrapper
                                            // notification happen either way.
                                            rewardAd.recordDailyShow();
                                        }
                                        rewarded = true;
                                        // The reward bundle carries the reward type under name,
                                        // the amount under amount, and result set to true. For
                                        // example, type coins with amount 10 gives name=coins,
                                        // amount=10, result=true.
                                        Bundle info = new Bundle();
                                        info.putString("name", rewardItem.getType());
                                        info.putInt("amount", rewardItem.getAmount());
                                        info.putBoolean("result", true);
                                        adMobRewardedVideoAd.onRewarded(info);
                                    }

                                    @Override public void onRewardedVideoAdLeftApplication() {
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded.");
                                        interactionListener.onAdOpened(rewardAd);
                                        adMobRewardedVideoAd.onAdClicked();
                                    }

                                    @Override public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                        // Reports the code to the load listener, and to the
                                        // wrapper as a string. AdapterState is not touched on this
                                        // path.
                                        Logger.logDebug("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded. error_code=" + errorCode);
                                        loadListener.onLoadFailed(bundle, new AdLoadError(
                                                "admob ad error  errorCode : " +
                                                        errorCode, 30000));
                                        adMobRewardedVideoAd.onAdFailedToLoad(String.valueOf(errorCode));
                                    }
                                });
                        AdRequest adRequest = new AdRequest.Builder().build();
                        rewardedVideoAd.loadAd(placementId, adRequest);
                    } catch (Exception e) {
                        loadListener.onLoadFailed(bundle, new AdLoadError(
                                "admob ad error ", 30000));
                    }
                } else {
                    loadListener.onLoadFailed(bundle, new AdLoadError(
                            "admob ad error  wrong readyToLoad.", 30000));
                    Logger.logDebug("ad_sdk", "admob ad error  wrong readyToLoad.");
                }
            }
        };
        mainHandler.post(runnable);
    }
}
