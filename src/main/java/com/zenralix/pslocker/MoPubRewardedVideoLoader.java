/*
 * Loads a MoPub rewarded video for an Activity and reports it as an AdItem with source 28 wrapping
 * a MoPubRewardedVideoAd. After checking the context and the ad unit id, it initializes rewarded
 * video on the main thread and installs a listener through the static MoPubRewardedVideos API. It
 * then starts loading. The listener keeps the item and whether a reward was earned. It passes
 * start and click to the interaction listener and the lifecycle to the delegate, and on close
 * reports the close with that reward flag.
 */
package com.zenralix.pslocker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public final class MoPubRewardedVideoLoader implements NativeLoader<AdItem> {

    @Override
    public void loadAd(final Context context, final Bundle requestInfo,
                        final NativeLoader.LoadListener<AdItem> loadListener,
                        final NativeLoader.InteractionListener<AdItem> interactionListener) {
        // Rewarded video needs an Activity. A null context or any other Context type fails at once
        // with code 30000.
        if (context ==null || !(context instanceof Activity)) {
            Logger.logDebug("ad_sdk", "request mopub reward failed. context is null or not activiy type");
            loadListener.onLoadFailed(requestInfo,
                    new AdLoadError("Mopub:" + "none activity.", 30000));
            return;
        }
        final String adUnit = requestInfo.getString("mopub_ad_unit");
        if (TextUtils.isEmpty(adUnit)) {
            loadListener.onLoadFailed(requestInfo, new AdLoadError("mopub:", 30000));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Initialization uses the Activity and runs before the listener is set and before
                // the load starts.
                MoPubRewardedVideos.initializeRewardedVideo((Activity) context);
                final MoPubRewardedVideoAd moPubRewardedVideoAd = new MoPubRewardedVideoAd();
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener(){
                    AdItem rewardedAd;
                    // Only onRewardedVideoCompleted sets this, and the close callback reads it. It
                    // starts false because each loadAd creates a new listener.
                    boolean rewardGranted = false;
                    @Override
                    public void onRewardedVideoLoadSuccess(String adUnitId) {
                        AdItem.Builder builder = new AdItem.Builder();
                        // No destroy listener is set for source 28, unlike the native and
                        // interstitial items.
                        builder.setSource(28);
                        builder.setAdObject(moPubRewardedVideoAd);
                        rewardedAd = builder.ad;
                        loadListener.onLoadSucceeded(requestInfo, rewardedAd);
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onAdLoaded();
                        }
                    }
                    @Override
                    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                        // This error is built without the 30000 argument that the other failures
                        // pass.
                        loadListener.onLoadFailed(requestInfo, new AdLoadError("errorCode : " + errorCode));
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onAdFailedToLoad(String.valueOf(errorCode));
                        }
                    }
                    @Override
                    public void onRewardedVideoStarted(String adUnitId) {
                        // Video start goes to the interaction listener as onAdClosed, as
                        // interstitial shows do.
                        interactionListener.onAdClosed(rewardedAd);
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onAdShown();
                        }
                    }
                    @Override
                    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                        //Not In use
                    }
                    @Override
                    public void onRewardedVideoClicked(String adUnitId) {
                        interactionListener.onAdOpened(rewardedAd);
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onAdClicked();
                        }
                    }
                    @Override
                    public void onRewardedVideoClosed(String adUnitId) {
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onAdClosed();
                        }
                        // A close after completion reports true; a close before completion reports
                        // false.
                        AdEventReporter.reportAdClose(rewardedAd, rewardGranted);
                    }
                    @Override
                    public void onRewardedVideoCompleted(Set<String> adUnitIds,
                                                         MoPubReward reward) {
                        rewardGranted = true;
                        if (rewardedAd != null) {
                            // Completion records a daily show on the item and gives the delegate
                            // an empty reward Bundle.
                            rewardedAd.recordDailyShow();
                        }
                        if (moPubRewardedVideoAd != null) {
                            moPubRewardedVideoAd.onRewarded(new Bundle());
                        }
                    }
                });
                // The load is keyed by the ad unit from the request bundle.
                MoPubRewardedVideos.loadRewardedVideo(adUnit);
            }
        });
    }
}
