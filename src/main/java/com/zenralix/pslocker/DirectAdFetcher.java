/*
 * Loads ads for one placement policy. It builds one request per usable ad source, posts each
 * request on the shared ad-loader thread after that source's fetch delay, and blocks the caller
 * until a LoadCheckTask releases its latch or 20 seconds pass. Each request gets an adapter chosen
 * by the source type, and the ads that come back receive the policy's call-to-action settings.
 * Successes and failures are reported through AdEventReporter, and every failure is rethrown as
 * AdLoadError. Calling loadAds on the ad-loader thread itself would hold back the posted requests
 * until the 20-second wait ends.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class DirectAdFetcher
{
    /**
     * Held weakly so the fetcher does not keep the context alive. getContext falls back to the
     * AdSdk context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Bound to the AdLoaderThread looper and handed to LoadCheckTask, so requests and completion
     * checks run one after another on that single thread.
     */
    Handler handler;
    private PlacementPolicy policy;
    /**
     * Used only when reporting load success or failure.
     */
    private int policyId;

    public DirectAdFetcher(final Context context, final int policyId, final PlacementPolicy policy) {
        super();
        this.handler = new Handler(AdLoaderThread.getInstance().getLooper());
        this.policy = policy;
        this.contextRef = new WeakReference<Context>(context);
        this.policyId = policyId;
    }
    
    /**
     * The checks run in order: count, then network, then policy, then sources. Each thrown error
     * carries a code: 30000 for the count, 10000 for the network and 20000 for the policy. The
     * catch block sends tracking only for codes other than 10000 and 20000. It also catches the
     * "no fill" error from buildResults, so per-source errors gathered there go into the failure
     * report as well.
     */
    public final List<AdItem> loadAds(final int expectedCount, final Size expectedSize, final Size size) throws AdLoadError {
        // Collects the errors of individual sources from buildResults plus the final thrown error,
        // for logExceptions.
        final List<AdLoadError> list = new ArrayList<AdLoadError>();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        StringBuilder sb = new StringBuilder();
        sb.append("loadAds.");
        sb.append("pageId:");
        // The policy may still be null here, so logging falls back to page id 0. The null case is
        // rejected a few lines below.
        sb.append(this.policy != null ? this.policy.pageId : 0);
        sb.append(" expectedWidth:").append(expectedSize.width);
        sb.append(" expectedHeight:").append(expectedSize.height);
        sb.append(" bannerWidth:").append(size.width);
        sb.append(" bannerHeight:").append(size.height);
        sb.append(" expectedCount:").append(expectedCount);
        Logger.logDebug("ad_sdk", sb.toString());
        try {
            if (expectedCount <= 0) {
                Logger.logDebug("ad_sdk", "expectedCount is 0.");
                throw new AdLoadError("expectedCount is 0.", 30000);
            }
            if (!NetworkUtils.isNetworkAvailable(this.getContext())) {
                Logger.logDebug("ad_sdk", "ERROR_CODE_NETWORK_MESSAGE");
                throw new AdLoadError("network err", 10000);
            }
            if (this.policy == null) {
                Logger.logDebug("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdLoadError("placement policy null", 20000);
            }
            if (!this.policy.enabled) {
                Logger.logDebug("ad_sdk", "ERROR_CODE_POLICY_DISABLE_MESSAGE");
                throw new AdLoadError("placement policy disable", 20000);
            }
            final List<PlacementPolicy.AdSource> adSources = this.policy.adSources;
            if (adSources == null || adSources.isEmpty()) {
                Logger.logDebug("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdLoadError("placement policy null", 20000);
            }
            // The task must exist before the requests are built, because each request gets it as
            // its finish listener.
            final LoadCheckTask task = new LoadCheckTask(this.handler, elapsedRealtime, expectedCount);
            final List<AdSourceRequest> requests = this.createRequests(adSources, expectedSize, size, task);
            if (requests.isEmpty()) {
                throw new AdLoadError("none supported adapter.");
            }
            // The task needs the full list before anything is posted. A request that finishes
            // early triggers LoadCheckTask.run, and run walks this list.
            task.requests.addAll(requests);
            this.scheduleRequests(requests);
            try {
                // The result of await is ignored. After a timeout or an interrupt, results are
                // built from whichever requests have finished by then.
                task.latch.await(20000L, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return this.buildResults(requests, expectedCount, list, elapsedRealtime);
        }
        catch (AdLoadError error) {
            Logger.logDebug("ad_sdk", error.getMessage());
            if (error.errorCode != 20000 && error.errorCode != 10000) {
                AdTrackReporter.trackError(this.policy != null ? this.policy.pageId : 0, SystemClock.elapsedRealtime() - elapsedRealtime, error.getMessage());
            }
            list.add(error);
            this.logExceptions(list, elapsedRealtime);
            throw error;
        }
    }

    /**
     * Walks the requests in priority order and takes at most maxCount ads. A request that has no
     * ad, or comes after the quota is full, adds its error if it has one. For example, with
     * maxCount 1 and requests A (ad), B (error), C (ad), the result is [A], B's error is recorded,
     * and C is skipped without an error. allFromCache stays true only if every ad taken came from
     * the cache.
     */
    private List<AdItem> buildResults(final List<AdSourceRequest> requests, final int maxCount, final List<AdLoadError> errors, final long startTime) throws AdLoadError {
        boolean allFromCache = true;
        final List<AdItem> ads = new ArrayList<AdItem>();
        for (final AdSourceRequest request : requests) {
            if (ads.size() >= maxCount || request.ad == null) {
                if (request.error == null) {
                    continue;
                }
                errors.add(request.error);
            }
            else {
                allFromCache = (allFromCache && request.loadedFromCache);
                final AdItem ad = request.ad;
                final PlacementPolicy mPolicy = policy;
                // Copies the policy's call-to-action behavior onto each returned ad, so the ad
                // follows the current policy and not any values it held before.
                final AdItem.Builder builder = new AdItem.Builder(ad);
                builder.ad.adMobOnlyCtaActivates = mPolicy.adMobOnlyCtaActivates;
                builder.ad.onlyCtaActivates = mPolicy.onlyCtaActivates;
                builder.ad.ctaFlashing = mPolicy.ctaFlashing;
                builder.ad.ctaFlashDuration = mPolicy.ctaFlashDuration;
                builder.ad.ctaFlashInterval = mPolicy.ctaFlashInterval;
                ads.add(builder.ad);
            }
        }
        // Thrown inside the try in loadAds, so the caller still gets the failure report and the
        // tracking.
        if (ads.size() <= 0) {
            throw new AdLoadError("no fill");
        }
        final long loadTime = SystemClock.elapsedRealtime() - startTime;
        StringBuilder sb = new StringBuilder()
            .append("logLoadResult. pageId").append(policy.pageId)
            .append(" loadTime:").append(loadTime)
            .append(" count:").append(ads.size())
            .append(" loadFromCache:").append(allFromCache);
        Logger.logDebug("ad_sdk", sb.toString());
        AdEventReporter.reportAdLoadSuccess(ads, policyId, policy.pageId, loadTime, allFromCache);
        return ads;
    }

    private void scheduleRequests(final List<AdSourceRequest> list) {
        for (final AdSourceRequest request : list) {
            // Each source starts after its own fetchDelay. LoadCheckTask may post a request that
            // has not started yet earlier than this.
            this.handler.postDelayed(request, request.fetchDelay);
        }
    }

    /**
     * Returns one request per source that passes the checks. A source is dropped if it is over its
     * daily cap, if it is a Facebook-type source while needsInit() is false, or if it has an
     * unregistered type or a null adapter. The loop index becomes the priority even when earlier
     * sources were dropped, so priorities can have gaps.
     */
    private List<AdSourceRequest> createRequests(final List<PlacementPolicy.AdSource> list, final Size expectedSize,
            final Size bannerSize, final AdSourceRequest.RequestListener requestListener) {
        final ArrayList<AdSourceRequest> requests = new ArrayList<AdSourceRequest>();
        for (int i = 0; i < list.size(); ++i) {
            final PlacementPolicy.AdSource adSource = list.get(i);
            // Writes position data into the policy's own AdSource objects, shared with any other
            // holder of this policy.
            adSource.total = list.size();
            adSource.index = i;
            final PlacementPolicy mPolicy = this.policy;
            // A rewarded source that has given its rewards for today, or too recently, is skipped.
            if (!AdItem.underDailyCap(mPolicy.pageId, adSource)) {
                continue;
            }
            final Bundle bundle = new Bundle();
            final long cacheTtl = AdPolicyManager.getInstance(this.getContext()).getCacheTtl(adSource.sourceType);
            final AdSourceRequest.RequestBuilder requestBuilder = new AdSourceRequest.RequestBuilder(this.getContext(), mPolicy.pageId, adSource.sourceType, adSource.adGetDelay, adSource.timeoutMs, cacheTtl);
            requestBuilder.withPriority(adSource.index);
            AdSourceRequest request = null;
            // Leaving through break build skips the common builder setup below and leaves request
            // null, so the source adds no request.
            build: {
                switch (adSource.sourceType) {
                    case 4: {
                        bundle.putString(AdMobInitializer.unitKeyName, adSource.placementId);
                        requestBuilder.withAdapter(new AdMobNativeLoader(this.getContext(), AdPolicyManager.getInstance(this.getContext()).getAdmobAppId(), adSource.preloadMedia));
                        break;
                    }
                    case 11: {
                        bundle.putString(AdMobInitializer.unitKeyName, adSource.placementId);
                        requestBuilder.withAdapter(new AdmobInterstitialAdapter(this.getContext(), AdPolicyManager.getInstance(this.getContext()).getAdmobAppId()));
                        break;
                    }
                    case 23: {
                        requestBuilder.withAdapter(new RtbAdLoader());
                        break;
                    }
                    case 7: {
                        requestBuilder.withAdapter(new AppInstallAdLoader());
                        break;
                    }
                    // Source types 3, 25 and 26 are built only when needsInit() returns true.
                    // Otherwise the source is dropped.
                    case 3: {
                        if (!AdPolicyManager.getInstance(AdSdk.getContext()).needsInit()) {
                            request = null;
                            break build;
                        }
                        bundle.putString(FbNativeAdapter.placementIdKey, adSource.placementId);
                        requestBuilder.withAdapter(new FbNativeAdapter(adSource.preloadMedia));
                        break;
                    }
                    case 25: {
                        if (!AdPolicyManager.getInstance(AdSdk.getContext()).needsInit()) {
                            request = null;
                            break build;
                        }
                        bundle.putString(FbInterstitialAdapter.interstitialPlacementKey, adSource.placementId);
                        requestBuilder.withAdapter(new FbInterstitialAdapter());
                        break;
                    }
                    case 26: {
                        if (!AdPolicyManager.getInstance(AdSdk.getContext()).needsInit()) {
                            request = null;
                            break build;
                        }
                        bundle.putString("fb_placement_id", adSource.placementId);
                        requestBuilder.withAdapter(new FbRewardAdapter());
                        break;
                    }
                    case 10: {
                        // The requested size is kept within the source's bounds. For example, a
                        // width of 400 with bounds 280..360 gives 360, and 200 gives 280.
                        final int width = clamp(expectedSize.width, adSource.widthMin, adSource.widthMax);
                        final int height = clamp(expectedSize.height, adSource.heightMin, adSource.heightMax);
                        bundle.putString(AdMobInitializer.unitKeyName, adSource.placementId);
                        bundle.putInt(AdMobInitializer.widthKeyName, width);
                        bundle.putInt(AdMobInitializer.heightKeyName, height);
                        requestBuilder.withAdapter(new AdmobExpressAdapter(this.getContext(), AdPolicyManager.getInstance(this.getContext()).getAdmobAppId()));
                        break;
                    }
                    case 12: {
                        bundle.putString(AdMobInitializer.unitKeyName, adSource.placementId);
                        int width = bannerSize.width;
                        int height = bannerSize.height;
                        // If either dimension from the caller is 0, both are taken from the
                        // source. For example, 320x0 becomes bannerWidth x bannerHeight.
                        if (width == 0 || height == 0) {
                            width = adSource.bannerWidth;
                            height = adSource.bannerHeight;
                        }
                        bundle.putInt(AdMobInitializer.widthKeyName, width);
                        bundle.putInt(AdMobInitializer.heightKeyName, height);
                        requestBuilder.withAdapter(new AdmobBannerAdapter(this.getContext(), AdPolicyManager.getInstance(this.getContext()).getAdmobAppId()));
                        break;
                    }
                    case 15: {
                        bundle.putString(AdMobInitializer.unitKeyName, adSource.placementId);
                        requestBuilder.withAdapter(new AdmobRewardAdapter(this.getContext(), AdPolicyManager.getInstance(this.getContext()).getAdmobAppId()));
                        break;
                    }
                    default: {
                        // Any other type is looked up in the adapter registry. The creator
                        // supplies both the adapter and any extras, which are merged into the same
                        // bundle.
                        final NetworkAdCreator creator = AdAdapterRegistry.instance.getCreator(adSource.sourceType);
                        if (creator == null) {
                            request = null;
                            break build;
                        }
                        final NativeLoader adapter = creator.createAd(adSource);
                        if (adapter == null) {
                            request = null;
                            break build;
                        }
                        requestBuilder.withAdapter(adapter);
                        bundle.putAll(creator.createExtras(adSource));
                        break;
                    }
                }
                // Reached only when an adapter was set, so every request built here has the cache
                // turned on, plus the placement id, the extras and the shared listener.
                requestBuilder.withCacheEnabled(true);
                requestBuilder.withPlacementId(adSource.placementId);
                requestBuilder.withExtras(bundle);
                requestBuilder.withListener(requestListener);
                request = requestBuilder.request;
            }
            if (request != null) {
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Sends the messages of non-null errors as one JSON array. The length check runs after each
     * message is added, so the array holds at most 4 messages.
     */
    private void logExceptions(final List<AdLoadError> list, final long startTime) {
        final JSONArray jsonArray = new JSONArray();
        for (final AdLoadError error : list) {
            if (error != null) {
                jsonArray.put(error.getMessage());
            }
            if (jsonArray.length() > 3) {
                break;
            }
        }
        final long loadTime = SystemClock.elapsedRealtime() - startTime;
        Logger.logDebug("ad_sdk", "logLoadExceptions. loadTime:" + loadTime);
        AdEventReporter.reportAdLoadFailure(this.policyId, loadTime, this.policy != null ? this.policy.pageId : 0, jsonArray.toString());
    }

    /**
     * A value below min gives min, and a value above max gives max. If min is greater than max, a
     * value below min still returns min. For example, clamp(5, 10, 8) returns 10.
     */
    private static int clamp(final int value, final int min, final int max) {
        int result;
        if (value < min) {
            result = min;
        }
        else {
            result = value;
            if (value > max) {
                return max;
            }
        }
        return result;
    }

    private Context getContext() {
        return (this.contextRef.get() != null) ? this.contextRef.get() : AdSdk.getContext();
    }
}
