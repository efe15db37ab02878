/*
 * Loads a Facebook rewarded video and reports it as an AdItem that wraps a FacebookRewardedVideoAd
 * tracker. loadAd reads the placement id from the fb_placement_id key and creates the SDK ad with
 * the caller's context. It attaches a server-to-server reward listener that keeps the item, a
 * reward flag and the tracker, then posts the load to the main thread. The listener builds the
 * item on load, marks a reward when the video completes, and on close reports the close with that
 * flag.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

/**
 * Facebook 激励视频 Adapter
 */
public final class FbRewardAdapter implements NativeLoader {

    @Override
    public void loadAd(final Context context, final Bundle bundle,
                        final NativeLoader.LoadListener loadListener,
                        final NativeLoader.InteractionListener interactionListener) {

        final String placementId = bundle.getString("fb_placement_id");
        if (TextUtils.isEmpty(placementId)) {
            // A missing or empty id fails synchronously, and no SDK ad is created.
            loadListener.onLoadFailed(bundle, new AdLoadError("placementid is null", 30000));
        } else {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, placementId);
            rewardedVideoAd.setAdListener(new S2SRewardedVideoAdListener() {
                // Listener fields shared by all callbacks. rewardAd stays null until onAdLoaded,
                // and rewarded stays false until the video completes.
                AdItem rewardAd;
                boolean rewarded;
                // The tracker is created with the listener and receives the SDK ad only on load.
                FacebookRewardedVideoAd facebookRewardedVideoAd = new FacebookRewardedVideoAd();

                // Server reward outcomes are ignored, so the reward flag depends only on video
                // completion.
                @Override
                public void onRewardServerFailed() {

                }

                @Override
                public void onRewardServerSuccess() {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    // A daily show is recorded only if a load produced an item. The tracker is
                    // told of the reward with no details.
                    if (null != rewardAd) {
                        rewardAd.recordDailyShow();
                    }
                    this.rewarded = true;
                    facebookRewardedVideoAd.onRewarded(null);
                    Logger.logDebug("ad_sdk", "FB RewardedAd onRewarded");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    interactionListener.onAdClosed(rewardAd);
                    facebookRewardedVideoAd.onAdShown();
                    Logger.logDebug("ad_sdk", "FB RewardedAd onAdShow");
                }

                @Override
                public void onRewardedVideoClosed() {
                    facebookRewardedVideoAd.onAdClosed();
                    // The close report carries true only if onRewardedVideoCompleted ran before
                    // it.
                    AdEventReporter.reportAdClose(rewardAd, rewarded);
                    Logger.logDebug("ad_sdk", "FB RewardedAd onAdClosed");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Any exception here, including one caused by a null adError, is silently
                    // dropped. In that case neither the load listener nor the tracker hears of the
                    // failure.
                    try {
                        loadListener.onLoadFailed(bundle, new AdLoadError(adError.getErrorMessage(), 30000));
                        facebookRewardedVideoAd.onAdFailedToLoad(adError.getErrorMessage());
                        Logger.logDebug("ad_sdk", "FB RewardedAd onError : " + adError.getErrorMessage());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    facebookRewardedVideoAd.rewardedVideoAd = rewardedVideoAd;
                    // The AdItem wraps the tracker with source 26, and the tracker is given the
                    // SDK ad just before the item is built.
                    rewardAd = new AdItem.Builder().setSource(26).setAdObject(facebookRewardedVideoAd).ad;
                    loadListener.onLoadSucceeded(bundle, rewardAd);
                    facebookRewardedVideoAd.onAdLoaded();
                    Logger.logDebug("ad_sdk", "FB RewardedAd onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    interactionListener.onAdOpened(rewardAd);
                    facebookRewardedVideoAd.onAdClicked();
                    Logger.logDebug("ad_sdk", "FB RewardedAd onAdClicked");
                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The load runs on the main thread, and its outcome arrives through the
                    // listener above.
                    rewardedVideoAd.loadAd();
                }
            });
        }
    }
}
