/*
 * Loads an AdMob native express ad view and reports it as an AdItem whose category depends on
 * whether a store package name can be read from the view. As in the banner adapter, the
 * constructor initializes AdMob and binds a main-looper handler. loadAd checks the unit id and
 * reads the requested size on the calling thread, then posts view setup and the request to the
 * main thread. Each load and open callback builds a fresh AdItem, and an exception thrown during
 * setup inside the runnable is reported as a load failure.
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
import com.google.android.gms.ads.NativeExpressAdView;

public final class AdmobExpressAdapter implements NativeLoader<AdItem> {
    private Handler mainHandler;

    public AdmobExpressAdapter(Context context, String admobAppId) {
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
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no admob placement id",
                    30000));
            return;
        }
        // The size is read before posting and defaults to 0 when a key is absent.
        final int width = bundle.getInt(AdMobInitializer.widthKeyName, 0);
        final int height = bundle.getInt(AdMobInitializer.heightKeyName, 0);
        final NativeExpressAdView adView = new NativeExpressAdView(context);

        Runnable runnable = new Runnable() {
            @Override public void run() {
                try {

                    adView.setAdUnitId(placementId);

                    Logger.logDebug("ad_sdk", "admob request: width:"
                            + width + "height：" + height);
                    // Both dimensions must be strictly positive, so a negative value also falls
                    // back to smart banner. For example, 300x250 gives a custom size, while 300x0
                    // or 300x-1 gives SMART_BANNER.
                    if ((width > 0) && (height > 0)) {
                        AdSize adSize = new AdSize(width, height);
                        adView.setAdSize(adSize);
                    } else {
                        adView.setAdSize(AdSize.SMART_BANNER);
                    }

                    adView.setAdListener(new AdListener() {
                        @Override public void onAdClosed() {
                            Logger.logDebug("ad_sdk", "ExpressAd::onAdClosed.");
                            super.onAdClosed();
                        }

                        @Override public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Logger.logDebug("ad_sdk", "ExpressAd::onAdFailedToLoad "
                                    + errorCode + " width: " + width + " height:" + height);
                            loadListener.onLoadFailed(bundle, new AdLoadError(
                                    "admob ad error  errorCode : " +
                                            errorCode, 30000));
                        }

                        @Override public void onAdOpened() {
                            Logger.logDebug("ad_sdk", "ExpressAd::onAdOpened.");
                            super.onAdOpened();
                            // A new AdItem is built on every open, so the object passed here is
                            // not the one given to onLoadSucceeded.
                            interactionListener.onAdOpened(buildAd(adView));
                        }

                        @Override public void onAdLoaded() {
                            Logger.logDebug("ad_sdk",
                                    "ExpressAd::onAdLoaded width: " + width + " height:" + height);
                            // There is no once-only guard here, so every onAdLoaded call reports a
                            // success with a newly built item.
                            loadListener.onLoadSucceeded(bundle, buildAd(adView));
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    loadListener.onLoadFailed(bundle, new AdLoadError(e));
                }
            }
        };
        mainHandler.post(runnable);
    }

    private static AdItem buildAd(final NativeExpressAdView adView) {
        // The package name is extracted twice: once to pick the category and once to store it. An
        // empty or null name marks the ad as Content, and any other name marks it AppInstall.
        AdItem.Builder adItemBuilder = new AdItem.Builder()
                .setSource(10)
                .setType(TextUtils.isEmpty(NativeExpressPackageExtractor
                        .extractPackageName(adView)) ? AdCategory.Content : AdCategory.AppInstall);
        adItemBuilder.setAdObject(adView).setPackageName(
                NativeExpressPackageExtractor.extractPackageName(adView));
        return adItemBuilder.ad;
    }
}
