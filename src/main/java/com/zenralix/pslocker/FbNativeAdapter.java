/*
 * Loads a Facebook native ad and turns it into an AdItem filled with its text, store package name
 * and image URIs. The constructor sets up a main-looper handler and fixes whether all media is
 * requested for caching. loadAd checks the placement id, creates the NativeAd with the application
 * context and attaches a listener, then posts only the loadAd call to the main thread. Load
 * results go to the load listener, while clicks and impressions build fresh AdItems from the
 * callback's Ad for the interaction listener.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Facebook Native 广告Adapter
 */
public final class FbNativeAdapter implements NativeLoader<AdItem> {
    private Handler mainHandler;
    /**
     * When true, loads pass MediaCacheFlag.ALL. Otherwise the default loadAd overload is used.
     */
    private boolean mediaCacheAll;
    /**
     * Bundle key for the placement id, static but not final.
     */
    public static String placementIdKey = "key_facebook_placement_id";

    public FbNativeAdapter(boolean mediaCacheAll) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mediaCacheAll = mediaCacheAll;
    }

    @Override
    public void loadAd(
            final Context context,
            final Bundle bundle,
            final LoadListener<AdItem> loadListener,
            final InteractionListener<AdItem> interactionListener) {

        final String placementId = bundle.getString(placementIdKey);
        if (TextUtils.isEmpty(placementId)) {
            loadListener.onLoadFailed(bundle, new AdLoadError("no fb placement id", 30000));
            return;
        }
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        // The listener is attached before posting, so it is in place when the main-thread load
        // begins.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // With an error, the message is the code and the text joined by a space. For
                // example, code 1001 with text No fill becomes "1001 No fill".
                if (adError != null) {
                    loadListener.onLoadFailed(bundle, new AdLoadError(adError.getErrorCode()
                            + " " + adError.getErrorMessage(), 30000));
                } else {
                    loadListener.onLoadFailed(bundle, new AdLoadError("fb ad error unknown reasion", 30000));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Success requires the callback's Ad to be the same NativeAd created here. A null
                // or different Ad is reported as a failure.
                if ((null != ad) && (nativeAd == ad)) {
                    if (null != loadListener) {
                        loadListener.onLoadSucceeded(bundle, buildAd(nativeAd));
                    }
                } else {
                    if (null != loadListener) {
                        loadListener.onLoadFailed(bundle, new AdLoadError("fb ad error unknown reasion", 30000));
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (null != interactionListener) {
                    // The cast expects the callback's Ad to be a NativeAd. Every click and
                    // impression builds a new AdItem instead of reusing the loaded one.
                    interactionListener.onAdOpened(buildAd((NativeAd) ad));
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (null != interactionListener) {
                    interactionListener.onAdClosed(buildAd((NativeAd) ad));
                }
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A throwable from loadAd is reported as a failed load.
                    if (mediaCacheAll) {
                        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                    } else {
                        nativeAd.loadAd();
                    }
                } catch (Throwable t) {
                    // The message is the throwable's toString form, its class name followed by its
                    // message.
                    loadListener.onLoadFailed(bundle, new AdLoadError(String.valueOf(t), 30000));
                }
            }
        };
        mainHandler.post(runnable);
    }

    private static AdItem buildAd(final NativeAd nativeAd) {
        AdItem.Builder adItemBuilder = new AdItem.Builder();
        // The store package name decides the category: empty or null means Content, and anything
        // else means AppInstall.
        String packageName = FacebookAdExtractor.getStorePackageName(nativeAd);

        adItemBuilder.setSource(3)
                .setType(TextUtils.isEmpty(FacebookAdExtractor.getStorePackageName(nativeAd)) ? AdCategory.Content : AdCategory.AppInstall)
                .setAdObject(nativeAd)
                .setHeadline(nativeAd.getAdTitle())
                .setTag(nativeAd.getAdSubtitle())
                .setBody(nativeAd.getAdBody())
                .setPackageName(packageName)
                .setCallToAction(nativeAd.getAdCallToAction());
        // Icon and cover are optional. If an image or its URL is missing, the lookup or parse
        // throws, that URI stays unset, and the rest of the item is still returned.
        try {
            adItemBuilder.setIconUri(Uri.parse(nativeAd.getAdIcon().getUrl()));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            adItemBuilder.setImageUri(Uri.parse(nativeAd.getAdCoverImage().getUrl()));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return adItemBuilder.ad;
    }
}
