package com.zenralix.pslocker;

import java.util.List;
import java.util.Map;

/** The ad policy as the server sends it (keys in PolicyJson). */
public class AdConfig {
    /** "status" */
    public int status;
    /** "ttl", in hours */
    public long ttl;
    /** "admobAppId" */
    public String admobAppId;
    /** "adsInterval", in ms */
    public int adsIntervalMillis;
    /**
     * Wall-clock ms, compared with System.currentTimeMillis. Left at 0, the config counts as
     * expired.
     */
    public long expireTime;
    /** "policyId" */
    public int policyId;
    public List<Integer> pageIds;
    /** "cacheTTL": minutes by ad source */
    public Map<Integer, Integer> cacheTtl;
    public List<PlacementPolicy> placements;
    public Map<String, AppInfo> appMap;
    public boolean enabled;
    /** "adsMaxShowDaily" */
    public int adsMaxShowDaily;
    public AdsSdkInitInfo adsSdkInitInfo;
    public String region;

    public boolean hasAdSources() {
        // An empty placements list counts the same as none.
        return placements != null && !placements.isEmpty();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }
}
