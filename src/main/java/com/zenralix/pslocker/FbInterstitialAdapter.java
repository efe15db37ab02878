/*
 * Loads a Facebook Audience Network interstitial and reports it as an AdItem that wraps a
 * FacebookInterstitialAd tracker. loadAd reads the placement id, creates the SDK ad with the
 * application context, and links it to the tracker before loading. It then attaches an
 * InterstitialListener holding the bundle and both callbacks, and posts only the loadAd call to
 * the main thread. The listener builds the AdItem on load and forwards each later event to the
 * callbacks and the tracker.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook 插屏广告 Adapter
 */
public final class FbInterstitialAdapter implements NativeLoader {

    /**
     * Bundle key under which callers supply the placement id. It is static but not final, so it
     * can be reassigned.
     */
    public static String interstitialPlacementKey = "key_facebook_interstitial_placement_id";

    @Override
    public void loadAd(final Context context, final Bundle bundle,
                        final NativeLoader.LoadListener loadListener,
                        final NativeLoader.InteractionListener interactionListener) {

        final String placementId = bundle.getString(interstitialPlacementKey);
        if (TextUtils.isEmpty(placementId)) {
            // An empty or missing id fails synchronously, and no SDK object or tracker is created.
            loadListener.onLoadFailed(bundle, new AdLoadError("placementid is null", 30000));
        } else {
            final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
            FacebookInterstitialAd facebookInterstitialAd = new FacebookInterstitialAd();
            // The tracker holds the SDK ad from creation onward, not only after a successful load.
            facebookInterstitialAd.interstitialAd = interstitialAd;
            interstitialAd.setAdListener(new InterstitialListener(facebookInterstitialAd, bundle, loadListener, interactionListener));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions from starting the load are printed and reported with their
                        // message. Errors the SDK reports later come through onError.
                        interstitialAd.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadListener.onLoadFailed(bundle, new AdLoadError(e.getMessage(), 30000));
                    }
                }
            });

        }
    }

    public static final class InterstitialListener implements InterstitialAdListener {
        /**
         * Null until onAdLoaded, so dismiss, click and impression callbacks that arrive earlier
         * pass null.
         */
        private AdItem loadedAd;
        private FacebookInterstitialAd tracker;
        private Bundle extras;
        private LoadListener loadCallback;
        private InteractionListener interactionCallback;

        public InterstitialListener(FacebookInterstitialAd facebookInterstitialAd, Bundle bundle, LoadListener loadListener, InteractionListener interactionListener) {
            this.tracker = facebookInterstitialAd;
            this.extras = bundle;
            this.loadCallback = loadListener;
            this.interactionCallback = interactionListener;

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            tracker.onAdClosed();
            // The close is always reported as not rewarded.
            AdEventReporter.reportAdClose(loadedAd, false);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A null AdError becomes an empty message, which is still sent to both the load
            // callback and the tracker.
            final String errorMessage = null != adError ? adError.getErrorMessage() : "";
            loadCallback.onLoadFailed(extras, new AdLoadError(errorMessage, 30000));
            tracker.onAdFailedToLoad(errorMessage);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The AdItem wraps the tracker rather than the SDK Ad passed in, with source 25.
            loadedAd = new AdItem.Builder().setSource(25).setAdObject(tracker).ad;
            loadCallback.onLoadSucceeded(extras, loadedAd);
            tracker.onAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            interactionCallback.onAdOpened(loadedAd);
            tracker.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            interactionCallback.onAdClosed(loadedAd);
            tracker.onAdShown();
        }
    }
}
