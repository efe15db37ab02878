/*
 * One attempt to fill an ad slot from a single source, run as a Runnable. run acts only on its
 * first call. It tries AdCache when caching is on, and otherwise hands the loader a context, the
 * extras and two callbacks. loadCallback stamps a loaded ad with this request's page, placement,
 * priority, source, ttl and load time, optionally caches it, reports the result and notifies the
 * listener. On failure it records the error and reports it. Setting cancelled suppresses the
 * listener call but not the reporting. The constructor is private, and RequestBuilder creates
 * requests.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.FbRecord;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class AdSourceRequest implements Runnable {
    String placementId;
    int source;
    int pageId;
    long fetchDelay;
    long waitDelay;
    /**
     * Measured in minutes: onLoadSucceeded converts it to ttlMillis with TimeUnit.MINUTES.
     */
    long ttl;
    /**
     * Starts empty and is filled by RequestBuilder.withExtras. It is the Bundle passed to the
     * loader.
     */
    Bundle extras = new Bundle();
    NativeLoader adLoader;
    boolean cacheEnabled;
    /**
     * Weak so that a finished Activity can be collected. When it is gone, run uses
     * AdSdk's context.
     */
    private WeakReference<Context> contextRef;
    AdItem ad;
    int priority; // Native Adapter加载成功后，将优先级设置到ad里，由上层设置
    RequestListener listener;
    /**
     * Set by onLoadFailed to the loader's error. It stays null after a success or a cache hit.
     */
    AdLoadError error;

    /**
     * Checked only before calling the listener. The load itself and its event reporting still run
     * when this is set.
     */
    boolean cancelled = false;
    /**
     * Makes run one-shot: later calls only log and return.
     */
    boolean started = false;
    /**
     * Holds elapsedRealtime at the start of run. Load times in both callbacks are measured from
     * it, so they only mean something after run has started.
     */
    long startTime;

    // 当命中缓存时，应该使用缓存中的AdItem，此标记为用于标识本次加载时命中了缓存
    boolean loadedFromCache;

    private AdSourceRequest(Context context, int pageId, int sourceType, long fetchDelay, long waitDelay, long ttl) {
        Logger.logDebug("ad_sdk", "adRequest. source:" + sourceType + " pageId:" + pageId + " getDelay:"+fetchDelay+" waitDelay:"+waitDelay+" ttl:"+ttl);
        this.pageId = pageId;
        this.contextRef = new WeakReference<>(context);
        this.waitDelay = waitDelay;
        this.fetchDelay = fetchDelay;
        this.source = sourceType;
        this.ttl = ttl;
    }

    @Override
    public void run() {
        Logger.logDebug("ad_sdk", "get triggered. source:" + source + " pageId:" + pageId +" getDelay:"+fetchDelay+" waitDelay:"+waitDelay);
        if (!started) {
            started = true;
            startTime = SystemClock.elapsedRealtime();
            boolean handled = false;

            // A cache hit finishes the request without touching the loader. AdCache.get can return
            // an ad rebuilt from a shared slot, so ad then carries this request's source and
            // placementId.
            if (cacheEnabled) {
                AdItem cacheAd = AdCache.getInstance().get(placementId, source);
                if (cacheAd != null) {
                    Logger.logError("ad_sdk", "Loaded from cache. source:" + source + " pageId:" + pageId +" placementId:" + placementId);
                    handled = true;
                    this.ad = cacheAd;
                    loadedFromCache = true;
                    notifyFinished();
                }
            }

            if (!handled) {
                if (adLoader != null) {
                    adLoader.loadAd(contextRef.get() != null ? contextRef.get() : AdSdk.getContext(), extras, loadCallback, showCallback);
                } else {
                    // A missing loader fails at once with code 30000. That failure takes the same
                    // reporting and listener path as a real load error.
                    loadCallback.onLoadFailed(extras, new AdLoadError("null adapter", 30000));
                }
            }
        }
    }

    NativeLoader.LoadListener<AdItem> loadCallback = new NativeLoader.LoadListener() {

        @Override
        public void onLoadSucceeded(Bundle adapterExtras, Object ad) {
            final AdItem adItem = (AdItem) ad;
            Logger.logDebug("ad_sdk", "request onResponse. source:" + source + " pageId:" + pageId + " ad:" + (TextUtils.isEmpty(adItem.headline)?"null":adItem.headline) );
            long loadTime = SystemClock.elapsedRealtime() - startTime;
            AdItem.Builder builder = new AdItem.Builder(adItem);
            // Example: a ttl of 30 becomes a ttlMillis of 1,800,000.
            builder.ad.ttlMillis = TimeUnit.MINUTES.toMillis(ttl);
            // Page, placement, priority and source are overwritten with this request's values,
            // whatever the loader set. This makes the cache key follow the request.
            AdItem.Builder placementBuilder = builder.setPageId(pageId).setPlacementId(placementId);
            placementBuilder.ad.priority = priority;
            AdItem.Builder sourceBuilder = placementBuilder.setSource(source);
            sourceBuilder.ad.loadTime = loadTime;
            AdSourceRequest.this.ad = sourceBuilder.ad;
            Logger.logDebug("ad_sdk", "build ad:" + pageId +" "+placementId+" "+ source+" "+adItem);
            AdItem builtAd = AdSourceRequest.this.ad;
            // The ad is cached before the listener is notified, so a later request with caching on
            // can already find it.
            if (cacheEnabled) {
                Logger.logError("ad_sdk", "Cache Ad. source:" + source + " pageId:" + pageId + " placementId:" + placementId);
                AdCache.getInstance().put(builtAd);
            }
            AdItem reportedAd = AdSourceRequest.this.ad;
            Map<String, String> params = new HashMap<>();
            params.put("result", "true");
            params.put("loadTime", String.valueOf(loadTime));
            params.put("placementId", reportedAd.placementId);
            AdEventReporter.fillAdFields(params, reportedAd);
            AdEventReporter.fillChannel(params);
            AdEventReporter.reportEvent(AdEventNames.SANDWICH_LOAD_RESULT, params);
            notifyFinished();
        }

        @Override
        public void onLoadFailed(Bundle adapterExtras, AdLoadError exception) {
            Logger.logDebug("ad_sdk", "request onError. source:" + source + " pageId:" + pageId +" exception:"+exception.getMessage());
            error = exception;
            Map<String, String> params = new HashMap<>();
            params.put("placementId", placementId);
            params.put("adSource", String.valueOf(source));
            params.put("errorCode", String.valueOf(exception.errorCode));
            params.put("pageId", String.valueOf(pageId));
            params.put("loadTime", String.valueOf(SystemClock.elapsedRealtime() - startTime));
            params.put("result", "false");
            params.put("errorMessage", exception.getMessage());
            AdEventReporter.fillChannel(params);
            AdEventReporter.reportEvent(AdEventNames.SANDWICH_LOAD_RESULT, params);
            int errorCode = exception.errorCode;
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            // These are the same source groups as the expiry records in AdCache. Sources outside
            // them get only the SANDWICH_LOAD_RESULT event.
            if (source == 3) {
                FbRecord fbRecord = FbRecord.buildAdErrorFbRecord(pageId, source, placementId, errorCode, elapsed);
                AdTrackReporter.trackBusiness(fbRecord.getCategory(), fbRecord.toHashMap());
                Logger.logDebug("bs_track", "failNature, " + fbRecord.getCategory() + ": " + fbRecord.toString());
            } else if (source == 4 || source == 11 || source == 10 || source == 12 || source == 15) {
                AmRecord amRecord = AmRecord.buildAdErrorAmRecord(pageId, source, placementId, errorCode, elapsed);
                AdTrackReporter.trackBusiness(amRecord.getCategory(), amRecord.toHashMap());
                Logger.logDebug("bs_track", "failNature, " + amRecord.getCategory() + ": " + amRecord.toString());
            } else if (source == 7) {
                AfRecord afRecord = AfRecord.buildAdErrorAfRecord(pageId, source, placementId, errorCode, elapsed);
                AdTrackReporter.trackBusiness(afRecord.getCategory(), afRecord.toHashMap());
                Logger.logDebug("bs_track", "failNature, " + afRecord.getCategory() + ": " + afRecord.toString());
            }
            // The failure path calls the listener directly rather than through notifyFinished,
            // with the same cancelled check.
            if (!cancelled) {
                listener.onRequestFinished(AdSourceRequest.this);
            }
        }
    };

    /**
     * Forwards interaction callbacks to the built ad: onAdOpened reports a click and onAdClosed
     * reports an impression. Both do nothing until ad has been set.
     */
    NativeLoader.InteractionListener<AdItem> showCallback = new NativeLoader.InteractionListener() {

        @Override
        public void onAdOpened(Object ad) {
            if (AdSourceRequest.this.ad != null) {
                AdSourceRequest.this.ad.reportClick();
            }
        }

        @Override
        public void onAdClosed(Object ad) {
            if (AdSourceRequest.this.ad != null) {
                AdSourceRequest.this.ad.reportImpression();
            }
        }

    };

    /**
     * listener must be set before any finishing path runs, or this call throws
     * NullPointerException.
     */
    void notifyFinished() {
        if(!cancelled) {
            listener.onRequestFinished(this);
        }
    }

    static interface RequestListener {
        public void onRequestFinished(AdSourceRequest requester);
    }

    /**
     * Assembles a request. Each with call writes one field and returns the builder for chaining,
     * and the caller reads request directly when done.
     */
    static final class RequestBuilder {
        AdSourceRequest request;

        RequestBuilder(Context context, int pageId, int sourceType, long fetchDelay, long waitDelay, long ttl) {
            this.request = new AdSourceRequest(context, pageId, sourceType, fetchDelay, waitDelay, ttl);
        }

        RequestBuilder withAdapter(NativeLoader adLoader) {
            request.adLoader = adLoader;
            return this;
        }

        RequestBuilder withExtras(Bundle extras) {
            // putAll copies the mappings into the request's own Bundle. A null argument leaves
            // that Bundle empty, and later changes to the passed Bundle do not reach it.
            if (extras != null) {
                request.extras.putAll(extras);
            }
            return this;
        }

        RequestBuilder withPlacementId(String placementId) {
            request.placementId = placementId;
            return this;
        }

        RequestBuilder withCacheEnabled(boolean cacheEnabled) {
            request.cacheEnabled = cacheEnabled;
            return this;
        }
        RequestBuilder withListener(RequestListener listener) {
            request.listener = listener;
            return this;
        }

        /**
         * Copied onto the built AdItem in onLoadSucceeded. Nothing in this class orders requests
         * by it.
         */
        RequestBuilder withPriority(int priority) {
            request.priority = priority;
            return this;
        }
    }
}
