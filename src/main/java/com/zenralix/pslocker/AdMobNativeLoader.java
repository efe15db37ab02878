/*
 * Loads one AdMob native ad for a NativeLoader caller: it reads the ad unit id from the bundle,
 * builds and runs an AdMob AdLoader on the main thread, and wraps the returned app-install or
 * content ad in an AdItem with source 4. Success and failure reach the LoadListener together with
 * the original bundle, and an opened ad reaches the InteractionListener with the item last loaded.
 * Constructing the loader starts the AdMob SDK through AdMobInitializer, which does so at most
 * once.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** Loads an AdMob native ad (app install or content) for source 4. */
public final class AdMobNativeLoader implements NativeLoader<AdItem> {
    /**
     * Posting here means the AdLoader is built and started on the UI thread whatever thread loadAd
     * is called on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The SDK is started with the application context instead of the caller's context.
     */
    public AdMobNativeLoader(Context context, String admobAppId, boolean preloadMedia) {
        AdMobInitializer.initialize(context.getApplicationContext(), admobAppId);
    }

    @Override
    public void loadAd(final Context context, final Bundle bundle, final LoadListener<AdItem> loadListener,
                        final InteractionListener<AdItem> interactionListener) {
        final String placementId = bundle.getString(AdMobInitializer.unitKeyName);
        // A missing or empty unit id fails at once, on the caller's thread and with code 30000,
        // without posting anything.
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no admob placement id", 30000));
            return;
        }
        mainHandler.post(new Runnable() {
            // Holds the last ad this request loaded, so onAdOpened can report it; null if an open
            // arrives before a load.
            AdItem adItem;

            @Override
            public void run() {
                // Only app-install ads get an icon and a package name from AdMobAdIdExtractor;
                // content ads leave both unset.
                new AdLoader.Builder(context, placementId)
                        .forAppInstallAd(ad -> loaded(buildAd(ad, AdCategory.AppInstall, AdMobAdIdExtractor.getAppInstallAdId(ad))
                                .setIconUri(ad.getIcon() != null ? ad.getIcon().getUri() : null).ad))
                        .forContentAd(ad -> loaded(buildAd(ad, AdCategory.Content, null).ad))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // AdMob's own error code is kept only in the message text; the
                                // AdLoadError code is always 30000.
                                loadListener.onLoadFailed(bundle, new AdLoadError("admob ad error  errorCode : " + errorCode, 30000));
                            }

                            @Override
                            public void onAdOpened() {
                                interactionListener.onAdOpened(adItem);
                            }
                        })
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }

            // The item is stored before the listener is told, so an open during or after the
            // callback finds it.
            private void loaded(AdItem ad) {
                adItem = ad;
                loadListener.onLoadSucceeded(bundle, ad);
            }
        });
    }

    /**
     * Sets the fields both ad kinds share, turning AdMob's CharSequence texts into Strings;
     * callers add the kind-specific parts and read the builder's ad.
     */
    private static AdItem.Builder buildAd(NativeAd ad, AdCategory type, String packageName) {
        return new AdItem.Builder().setSource(4).setType(type).setAdObject(ad)
                .setHeadline(String.valueOf(ad.getHeadline())).setBody(String.valueOf(ad.getBody()))
                .setCallToAction(String.valueOf(ad.getCallToAction())).setPackageName(packageName);
    }
}
