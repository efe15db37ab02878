package com.zenralix.pslocker;

import java.util.ArrayList;
import java.util.List;

/** The ad policy of one page: whether it shows ads and the sources to load them from, in order. */
public class PlacementPolicy {
    public int pageId;
    public boolean enabled;
    public long cacheTime;
    public int minWidth;
    public int maxWidth;
    public int newUserNoAdDelay;
    public boolean ctaFlashing;
    public long ctaFlashDuration;
    public long ctaFlashInterval;
    public boolean onlyCtaActivates;
    public boolean adMobOnlyCtaActivates;
    public int countInterval;
    public int adRefreshInterval;
    public boolean disableAutoAdRefresh;
    public int loadType;
    /**
     * The list starts empty, but the field is public and may be set to null. PageAdLoader.canShow
     * treats null and empty alike as no ads.
     */
    public List<AdSource> adSources = new ArrayList<>();

    /** The policy of a page the stored policy does not name: no ads. */
    public static PlacementPolicy forPlacement(int pageId) {
        // All other fields keep Java defaults: enabled is false and adSources is empty, so the
        // page shows no ads.
        PlacementPolicy policy = new PlacementPolicy();
        policy.pageId = pageId;
        return policy;
    }

    public static PlacementPolicy getDefault() {
        return forPlacement(-1);
    }

    /** One ad source of a page. */
    public static class AdSource {
        public String placementId;
        public int sourceType;
        /** Delay before the source is asked, in ms. */
        public long adGetDelay;
        /** How long the source is waited for, in ms. */
        public long timeoutMs;
        public int widthMin;
        public int widthMax;
        public int heightMin;
        public int heightMax;
        public int bannerWidth;
        public int bannerHeight;
        public boolean preloadMedia;
        public int intervalSeconds;
        public int dailyMax;
        public int total;
        public int index;
    }
}
