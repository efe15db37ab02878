/*
 * Loads one ServerAd and maps it into an AdItem. loadAd wires a listener that turns the first
 * returned ad into an AdItem via buildAd, or reports no fill or the error message. It then posts a
 * request for one ad to the main thread.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Adapter for ServerAd app-install ads. It builds an AdItem with source 7 and
 * AdCategory.AppInstall.
 */
public final class AppInstallAdLoader implements NativeLoader {
    /**
     * Holds only the latest load task. Another loadAd call replaces it.
     */
    private Runnable loadTask;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void loadAd(Context context, final Bundle extras, final LoadListener callback, InteractionListener listener) {
        // ServerAd is given the application context rather than the caller's context, so it does
        // not hold an Activity.
        Context applicationContext = context.getApplicationContext();
        final ServerAd nativeAd = new ServerAd(applicationContext);
        final ServerAdListener offerListener = new ServerAdListener() {
            @Override
            public final void onAdsLoaded(List<ServerAd> ads) {
                // Only the first ad is used. An empty or null list counts as no fill.
                if (ads != null && ads.size() > 0) {
                    callback.onLoadSucceeded(extras, buildAd(ads.get(0)));
                } else {
                    // These errors use AdLoadError's one-argument constructor, while RtbAdLoader
                    // passes code 30000.
                    callback.onLoadFailed(extras, new AdLoadError("no fill"));
                }
            }

            @Override
            public final void onError(String errorMsg) {
                callback.onLoadFailed(extras, new AdLoadError(errorMsg));
            }
        };

        nativeAd.adLoader.listener = offerListener;

        loadTask = new Runnable() {
            @Override
            public void run() {

                nativeAd.adLoader.requestAds(1);

            }
        };
        // The request runs on the main looper whichever thread calls loadAd. The listener is
        // attached before posting, so it is in place when results arrive.
        mainHandler.post(loadTask);
    }

    /**
     * A missing offer gives an empty call-to-action. Uri.parse throws on a null URL, and that
     * exception is caught, so the icon or image is left unset and the AdItem is still returned.
     */
    static AdItem buildAd(ServerAd nativeAd) {
        final AdItem.Builder builder = new AdItem.Builder().setSource(7)
                .setAdObject(nativeAd).setHeadline(nativeAd.getTitle()).setType(AdCategory.AppInstall)
                .setBody(nativeAd.getShortDesc()).setCallToAction(nativeAd.offer!=null?nativeAd.offer.ctaBtn:"").setStarRating(nativeAd.getRating()).setPackageName(nativeAd.getPkgName()).setTag(nativeAd.getReasonTitle());
        try {
            builder.setIconUri(Uri.parse(nativeAd.getIconUrl()));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            builder.setImageUri(Uri.parse(nativeAd.getBanner()));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return builder.ad;
    }
}
