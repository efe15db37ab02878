/*
 * Loads a single AdMob banner and returns it as an AdItem. The constructor initializes AdMob with
 * the application context and creates a handler on the main looper. loadAd checks the placement id
 * on the calling thread, then posts view setup and the request to that handler. Results come back
 * through the AdMob listener: the first successful load is wrapped once and sent to the load
 * listener, failures are sent with their error code, and openings go to the interaction listener.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdmobBannerAdapter implements NativeLoader<AdItem> {
    /**
     * Handler bound to the main looper, so the AdView is configured and loaded on the UI thread
     * whichever thread calls loadAd.
     */
    private Handler mainHandler;

    public static String logTag = "ad_sdk";

    public AdmobBannerAdapter(Context context, String admobAppId) {
        AdMobInitializer.initialize(context.getApplicationContext(),
                admobAppId);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadAd(
            final Context context,
            final Bundle bundle,
            final LoadListener<AdItem> loadListener,
            final InteractionListener<AdItem> interactionListener) {
        final String placementId = bundle.getString(AdMobInitializer.unitKeyName);
        // A missing or empty unit id fails at once on the calling thread, before any view is
        // created or anything is posted.
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no admob placement id",
                    30000));
            return;
        }

        // The view is created on the calling thread with the caller's context. Every setter and
        // the request run later, inside the posted runnable.
        final AdView adView = new AdView(context);
        Runnable runnable = new Runnable() {
            @Override public void run() {
                adView.setAdUnitId(placementId);

                int width = bundle.getInt(AdMobInitializer.widthKeyName, 0);
                int height = bundle.getInt(AdMobInitializer.heightKeyName, 0);
                AdSize adSize = null;
                // If either dimension is zero, which is the default when a key is absent, the size
                // falls back to smart banner. For example, width 320 and height 0 still gives
                // SMART_BANNER. Negative values are not caught by this check and reach the AdSize
                // constructor.
                if ((0 == width) || (0 == height)) {
                    adSize = AdSize.SMART_BANNER;
                } else {
                    adSize = new AdSize(width, height);
                }
                adView.setAdSize(adSize);
                adView.setAdListener(new AdListener() {
                    // Shared by the callbacks below. It is set on the first load and later passed
                    // to onAdOpened, and it is still null if an open arrives before any load.
                    AdItem adItem;

                    @Override public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        loadListener.onLoadFailed(bundle, new AdLoadError(
                                "admob ad error  errorCode : " +
                                        errorCode, 30000));
                    }

                    @Override public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override public void onAdOpened() {
                        super.onAdOpened();
                        interactionListener.onAdOpened(adItem);
                    }

                    @Override public void onAdLoaded() {
                        super.onAdLoaded();
                        // An AdView can fire onAdLoaded again when it refreshes. This guard
                        // reports success only once and keeps the same AdItem for later opens.
                        if (null == adItem) {
                            adItem = buildAd(adView);
                            loadListener.onLoadSucceeded(bundle, adItem);
                        }
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Wraps the AdView itself as the ad object with source 12 and returns the builder's ad field
     * directly. No text or image fields are set.
     */
    private static AdItem buildAd(final AdView adView) {
        AdItem.Builder adItemBuilder = new AdItem.Builder();
        adItemBuilder.setSource(12)
                .setAdObject(adView);
        return adItemBuilder.ad;
    }
}
