/* Stand-in for the Google Mobile Ads SDK (ad service, not served): the members this app calls; loads answer on the main thread with content made from the unit id, an empty id fails. */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    boolean isLoaded();
    void loadAd(String adUnitId, AdRequest request);
    void destroy(Context context);
    void destroy();
    /** Plays the loaded video to its reward, then its viewer closes it. */
    void show();
}
