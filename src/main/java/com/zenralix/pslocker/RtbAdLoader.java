/*
 * Loads one RtbAd and turns it into an AdItem with source 23. loadAd attaches a listener that
 * passes the first returned ad through buildAd, or reports failure with code 30000 for an empty
 * result or an error message. It then posts a request for one ad.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public final class RtbAdLoader implements NativeLoader {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void loadAd(Context context, final Bundle extras, final LoadListener callback, InteractionListener listener) {
        // RtbAd is given the application context rather than the caller's context, so it does not
        // hold an Activity.
        Context applicationContext = context.getApplicationContext();
        final RtbAd rtbAd = new RtbAd(applicationContext);
        final RtbAdListener offerListener = new RtbAdListener() {
            @Override
            public final void onAdsLoaded(List<RtbAd> ads) {
                // Only the first ad is used. A null or empty list is reported as no fill.
                if (ads != null && ads.size() > 0) {
                    Logger.logDebug("ad_sdk", "RTB ad loaded.");
                    callback.onLoadSucceeded(extras, buildAd(ads.get(0)));
                } else {
                    Logger.logDebug("ad_sdk", "RTB ad load failed.");
                    callback.onLoadFailed(extras, new AdLoadError("no fill", 30000));
                }
            }

            @Override
            public final void onError(String errorMsg) {
                Logger.logDebug("ad_sdk", "RTB ad load failed.");
                callback.onLoadFailed(extras, new AdLoadError(errorMsg, 30000));
            }
        };
        // The listener is attached before the request is posted, so it is in place when the
        // request runs.
        rtbAd.loader.listener = offerListener;

        // load always runs on the main thread, whichever thread calls loadAd.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rtbAd.loader.requestAds(1);
            }
        });

    }

    static AdItem buildAd(RtbAd nativeAd) {
        final AdItem.Builder builder = new AdItem.Builder();
        // A missing offer gives empty strings rather than null for the text fields.
        builder.setSource(23)
                .setAdObject(nativeAd).setHeadline(nativeAd.offer!=null?nativeAd.offer.title:"").setBody(nativeAd.offer!=null?nativeAd.offer.appShortDesc:"")
                .setCallToAction(nativeAd.offer!=null?nativeAd.offer.ctaBtn:"");
        // Uri.parse throws on a null URL inside an offer. That exception is caught, so the icon or
        // image is then left unset and the AdItem is still returned.
        try {
            builder.setIconUri(Uri.parse(nativeAd.offer!=null?nativeAd.offer.iconUrl:""));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            builder.setImageUri(Uri.parse(nativeAd.offer!=null?nativeAd.offer.banner:""));
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return builder.ad;
    }

}
