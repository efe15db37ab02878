/*
 * Loads an AdMob interstitial and exposes it as an AdItem that wraps an AdMobInterstitialAd. The
 * wrapper receives the live InterstitialAd once it loads and is told of each lifecycle event.
 * loadAd creates a handler on the context's main looper and a new InterstitialAd, checks the unit
 * id, then posts the request to the main thread. The listener passes each SDK callback to the load
 * or interaction listener and to the wrapper, and a close is also reported with a not-rewarded
 * flag. A success is reported only when the ad is actually ready after loading.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdmobInterstitialAdapter implements NativeLoader<AdItem> {
    public AdmobInterstitialAdapter(Context context, String admobAppId) {
        AdMobInitializer.initialize(context.getApplicationContext(),
                admobAppId);
    }

    @Override
    public void loadAd(
            final Context context,
            final Bundle bundle,
            final LoadListener<AdItem> loadListener,
            final InteractionListener<AdItem> interactionListener) {
        // A new handler is made on each call, from the given context's main looper.
        Handler handler = new Handler(context.getMainLooper());
        final String placementId = bundle.getString(AdMobInitializer.unitKeyName);
        // The InterstitialAd is created before the unit id check, so it exists even when the call
        // fails immediately.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no admob placement id",
                    30000));
            return;
        }

        handler.post(new Runnable() {
            @Override public void run() {
                try {
                    interstitialAd.setAdUnitId(placementId);
                    // Skips the request when this instance is already loading or loaded. In that
                    // case no listener is set and nothing reaches the load listener.
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        final AdMobInterstitialAd adMobInterstitialAd = new AdMobInterstitialAd();
                        interstitialAd.setAdListener(new AdListener() {
                            // Null until a successful load. The close, open and leave-application
                            // callbacks pass whatever value it holds at that moment.
                            AdItem adItem;

                            @Override public void onAdClosed() {
                                Logger.logDebug("ad_sdk", "InterstitialAd::onAdClosed.");
                                super.onAdClosed();
                                adMobInterstitialAd.onAdClosed();
                                AdEventReporter.reportAdClose(adItem, false);
                            }

                            @Override public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                Logger.logDebug("ad_sdk", "InterstitialAd::onAdFailedToLoad" + errorCode);
                                loadListener.onLoadFailed(bundle, new AdLoadError(
                                        "admob ad error  errorCode : " +
                                                errorCode, 30000));
                                adMobInterstitialAd.onAdFailedToLoad(String.valueOf(errorCode));
                            }

                            @Override public void onAdLeftApplication() {
                                Logger.logDebug("ad_sdk", "InterstitialAd::onAdLeftApplication.");
                                super.onAdLeftApplication();
                                interactionListener.onAdOpened(adItem);
                                adMobInterstitialAd.onAdClicked();
                            }

                            @Override public void onAdOpened() {
                                Logger.logDebug("ad_sdk", "InterstitialAd::onAdOpened.");
                                super.onAdOpened();
                                interactionListener.onAdClosed(adItem);
                                adMobInterstitialAd.onAdShown();
                            }

                            @Override public void onAdLoaded() {
                                Logger.logDebug("ad_sdk", "InterstitialAd::onAdLoaded.");
                                super.onAdLoaded();
                                // Checks readiness again before handing out the ad. If the SDK
                                // reports a load but the ad is not ready, the call becomes a
                                // failure and the wrapper is told with an empty error message.
                                if (interstitialAd.isLoaded()) {
                                    adItem = new AdItem.Builder().setAdObject(adMobInterstitialAd).setSource(11).ad;
                                    // The wrapper receives the SDK ad only here, after the AdItem
                                    // holding it is built and before the load listener sees it.
                                    adMobInterstitialAd.interstitialAd = interstitialAd;
                                    loadListener.onLoadSucceeded(bundle, adItem);
                                    adMobInterstitialAd.onAdLoaded();
                                } else {
                                    loadListener.onLoadFailed(bundle, new AdLoadError(
                                            "admob ad error unknown reasion",
                                            30000));
                                    adMobInterstitialAd.onAdFailedToLoad("");
                                }
                            }
                        });
                        interstitialAd.loadAd(adRequest);
                    }
                } catch (Exception e) {
                    loadListener.onLoadFailed(bundle, new AdLoadError(
                            "admob ad error ", 30000));
                }
            }
        });
    }
}
