package com.zenralix.pslocker;

import java.util.List;
import java.util.Map;

/** The ad policy as the server sends it (keys in PolicyJson). */
public class AdConfig {
    /** "status" */
    public int adCount;
    /** "ttl", in hours */
    public long fetchTime;
    /** "admobAppId" */
    public String configId;
    /** "adsInterval", in ms */
    public int version;
    public long expireTime;
    /** "policyId" */
    public int loadCount;
    public List<Integer> pageIds;
    /** "cacheTTL": minutes by ad source */
    public Map<Integer, Integer> weightMap;
    public List<PlacementPolicy> placements;
    public Map<String, AppInfo> appMap;
    public boolean enabled;
    /** "adsMaxShowDaily" */
    public int status;
    public ThemeConfig themeInfo;
    public String region;

    public boolean hasAdSources() {
        return placements != null && !placements.isEmpty();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }
}
