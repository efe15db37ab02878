package com.zenralix.pslocker;

import android.net.Uri;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One loaded ad, whatever network it came from. Adapters build it through Builder; the loader,
 * the cache and the ad card share the same object.
 */
public final class AdItem {
    /** Reward shows per page, source and day, counted by recordDailyShow. */
    private static final Map<String, Integer> dailyShows = new HashMap<>();
    /** The time of the last reward per page and source. */
    private static final Map<String, Long> lastShows = new HashMap<>();

    public int source;
    public String placementId;
    /** The page id the ad was loaded for. */
    public int pageId;
    public Object adObject;
    public int type;
    public AdCategory adKind;
    public String headline;
    public String body;
    public String callToAction;
    public float starRating;
    public String tag;
    public Uri iconUri;
    public Uri imageUri;
    public String packageName;
    /** How long the load took, in ms. */
    public long loadTime;
    public long impressionTime;
    public boolean impressed;
    public boolean clicked;
    public AdClickListener nativeAdListener;
    public AdViewBinder destroyListener;
    public int priority;
    public long ttlMillis;
    public boolean adMobOnlyCtaActivates;
    public boolean onlyCtaActivates;
    public boolean ctaFlashing;
    public long ctaFlashDuration;
    public long ctaFlashInterval;
    /**
     * Elapsed realtime, so changes to the device clock do not shift expiry.
     */
    private final long createdAt = SystemClock.elapsedRealtime();

    /** True once the ad has been held longer than its cache time to live. */
    public boolean isExpired() {
        // With a ttlMillis of 0, the ad is expired as soon as any time passes.
        return SystemClock.elapsedRealtime() - createdAt > ttlMillis;
    }

    /** Hands the ad to its destroy listener, or lets a full-screen wrapper drop its ad. */
    public void scheduleDestroy() {
        // destroyListener is checked first; an ad that has both only gets bindAd.
        if (destroyListener != null) {
            destroyListener.bindAd(this);
        } else if (adObject instanceof Refreshable) {
            ((Refreshable) adObject).refresh();
        }
    }

    public void recordDailyShow() {
        long now = System.currentTimeMillis();
        // The day is the count of whole days since the epoch, so counts start over at UTC
        // midnight. For example, pageId 2 and source 4 give "2_4_" followed by that count.
        String key = pageId + "_" + source + "_" + now / DateUtils.DAY_IN_MILLIS;
        // One lock guards both maps, here and in underDailyCap.
        synchronized (dailyShows) {
            Integer count = dailyShows.get(key);
            dailyShows.put(key, count == null ? 1 : count + 1);
            // The interval check is keyed by page and source only, without the day.
            lastShows.put(pageId + "_" + source, now);
        }
    }

    /**
     * False once the source's rewards on the page today reach its dailyMax, or its last reward
     * came less than intervalSeconds ago; 0 sets no limit.
     */
    public static boolean underDailyCap(int pageId, PlacementPolicy.AdSource source) {
        long now = System.currentTimeMillis();
        synchronized (dailyShows) {
            Integer count = dailyShows.get(pageId + "_" + source.sourceType + "_" + now / DateUtils.DAY_IN_MILLIS);
            Long last = lastShows.get(pageId + "_" + source.sourceType);
            // A key never recorded gives a null count or last, which passes its check. 1000L makes
            // the product a long; for example, intervalSeconds 60 needs 60000 ms since the last
            // reward.
            return (source.dailyMax <= 0 || count == null || count < source.dailyMax)
                    && (source.intervalSeconds <= 0 || last == null || now - last >= source.intervalSeconds * 1000L);
        }
    }

    public void reportClick() {
        // The flag is set before the listener runs, so the listener sees clicked as true.
        clicked = true;
        if (nativeAdListener != null) {
            nativeAdListener.onVNativeAdClick(this);
        }
    }

    public void reportImpression() {
        impressed = true;
        // The same clock as createdAt.
        impressionTime = SystemClock.elapsedRealtime();
        if (nativeAdListener != null) {
            nativeAdListener.onVNativeAdImpression(this);
        }
    }

    public static final class Builder {
        public final AdItem ad;

        public Builder() {
            ad = new AdItem();
        }

        /** Goes on setting the given ad. */
        public Builder(AdItem ad) {
            // Setters write straight into this ad, so everyone holding it sees the changes.
            this.ad = ad;
        }

        public Builder setSource(int source) { ad.source = source; return this; }
        /**
         * This fills adKind; the int type field is left alone.
         */
        public Builder setType(AdCategory type) { ad.adKind = type; return this; }
        public Builder setAdObject(Object adObject) { ad.adObject = adObject; return this; }
        public Builder setPackageName(String packageName) { ad.packageName = packageName; return this; }
        public Builder setHeadline(String headline) { ad.headline = headline; return this; }
        public Builder setBody(String body) { ad.body = body; return this; }
        public Builder setCallToAction(String callToAction) { ad.callToAction = callToAction; return this; }
        public Builder setStarRating(float starRating) { ad.starRating = starRating; return this; }
        public Builder setTag(String tag) { ad.tag = tag; return this; }
        public Builder setIconUri(Uri iconUri) { ad.iconUri = iconUri; return this; }
        public Builder setImageUri(Uri imageUri) { ad.imageUri = imageUri; return this; }
        public Builder setPlacementId(String placementId) { ad.placementId = placementId; return this; }
        public Builder setPageId(int pageId) { ad.pageId = pageId; return this; }
        public Builder setDestroyListener(AdViewBinder destroyListener) { ad.destroyListener = destroyListener; return this; }
    }
}
