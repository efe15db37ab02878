/* Stand-in for the MoPub SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the ad unit id, an empty id fails. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;

public final class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    /**
     * Empty here; the SDK sets up its rewarded video state with the activity.
     */
    public static void initializeRewardedVideo(Activity activity) {}

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    /** Plays the loaded video to its reward, then its viewer closes it. */
    public static void showRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoStarted(adUnitId);
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            listener.onRewardedVideoClosed(adUnitId);
        });
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(adUnitId)) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
            else listener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }
}
