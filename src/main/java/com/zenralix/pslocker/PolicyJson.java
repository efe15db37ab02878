/*
 * Converts an AdConfig to a JSON string and back, with one private helper per nested section.
 * toJson writes each field under its wire key and parsePolicy reads the same keys back, so the two
 * must be changed together whenever a field is added or renamed. Many wire keys differ from the
 * field names, for example enabled ↔ natureFilterEnable and the Extra fields ↔ the facebook
 * section. Durations are written as whole seconds with an "s" suffix, and parseDurationMillis
 * turns them back into milliseconds. Both directions swallow errors: toJson returns an empty
 * string, and parsePolicy leaves unread fields at their AdConfig defaults.
 */
package com.zenralix.pslocker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyJson {
    /**
     * Any exception, including a null policy, leaves the result as the empty string. putOpt skips
     * null values, so absent strings are simply left out of the output.
     */
    protected static String toJson(AdConfig policy) {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.putOpt("status", policy.status);
            json.putOpt("ttl", policy.ttl);
            json.putOpt("admobAppId", policy.admobAppId);
            int adsIntervalMillis = policy.adsIntervalMillis;
            // Milliseconds are truncated to whole seconds, so 90500 becomes "90s".
            // parseDurationMillis reads that back as 90000, which means sub-second parts are lost
            // on a round trip.
            String adsInterval = TimeUnit.MILLISECONDS.toSeconds((long) adsIntervalMillis) + "s";
            json.putOpt("adsInterval", adsInterval);
            json.putOpt("expireTime", policy.expireTime);
            json.putOpt("policyId", policy.policyId);
            List inserPagesIds = policy.pageIds;
            JSONArray allowInsertPageIds = new JSONArray();

            // A null or empty list still writes an empty array, so the key is always present.
            if (inserPagesIds != null && inserPagesIds.size() > 0) {
                Iterator iterator = inserPagesIds.iterator();

                while (iterator.hasNext()) {
                    Object pageId = iterator.next();
                    allowInsertPageIds.put(pageId);
                }
            }
            json.putOpt("adsIntervalPageIds", allowInsertPageIds);
            json.putOpt("cacheTTL", cacheTtlJson(policy));
            json.putOpt("policy", pagePolicyJson(policy));
            // appMap keys are written as stored; for a policy from AdPolicyManager.loadPolicy they
            // are already decoded, and parseRu reads them back without decoding.
            json.putOpt("ru", ruJson(policy));
            json.putOpt("adsMaxShowDaily", policy.adsMaxShowDaily);
            // Written under the filter key; parsePolicy reads it back with a default of true when
            // the key is missing.
            json.putOpt("natureFilterEnable", policy.enabled);
            json.putOpt("initAdSdkInfo", buildInitSdkJson(policy));
            json.putOpt("urreg", policy.region);
            result = json.toString();

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Once adsSdkInitInfo is set, each provider gets its own object even when its source is missing, so
     * all six keys appear.
     */
    private static JSONObject buildInitSdkJson(AdConfig policy) {
        JSONObject json = new JSONObject();
        AdsSdkInitInfo adsSdkInitInfo = policy.adsSdkInitInfo;

        // With no adsSdkInitInfo an empty object is still written. Parsing that empty object
        // assigns a fresh sub-object for every provider, so a null here does not survive a round
        // trip.
        if (adsSdkInitInfo != null) {
            try {
                json.putOpt("adMob", adMobJson(adsSdkInitInfo));
                json.putOpt("applovin", appLovinJson(adsSdkInitInfo));
                json.putOpt("adColony", adColonyJson(adsSdkInitInfo));
                json.putOpt("unityAds", unityAdsJson(adsSdkInitInfo));
                json.putOpt("vungle", vungleJson(adsSdkInitInfo));
                json.putOpt("facebook", facebookJson(adsSdkInitInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Like the other single-id providers, writes only appId and gives {} when its source is null.
     */
    private static JSONObject vungleJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject vungle = new JSONObject();

        try {
            if (adsSdkInitInfo.vungle != null) {
                vungle.putOpt("appId", adsSdkInitInfo.vungle.appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vungle;
    }

    private static JSONObject unityAdsJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject unityAds = new JSONObject();

        try {
            if (adsSdkInitInfo.unityAds != null) {
                unityAds.putOpt("appId", adsSdkInitInfo.unityAds.appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unityAds;
    }

    /**
     * zoneIds is written only when the list has entries. If the list is null, the exception is
     * caught after appId has already been written.
     */
    private static JSONObject adColonyJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject adColony = new JSONObject();

        try {
            if (adsSdkInitInfo.adColony != null) {
                adColony.putOpt("appId", adsSdkInitInfo.adColony.appId);
                List values = adsSdkInitInfo.adColony.zoneIds;
                if (values.size() > 0) {
                    JSONArray zoneIds = new JSONArray();
                    Iterator iterator = values.iterator();
                    while (iterator.hasNext()) {
                        String id = (String) iterator.next();
                        zoneIds.put(id);
                    }
                    adColony.putOpt("zoneIds", zoneIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adColony;
    }

    private static JSONObject appLovinJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject appLovin = new JSONObject();
        try {
            if (adsSdkInitInfo.appLovin != null) {
                appLovin.putOpt("appId", adsSdkInitInfo.appLovin.appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLovin;
    }

    private static JSONObject adMobJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject admobJson = new JSONObject();
        try {
            if (adsSdkInitInfo.adMob != null) {
                admobJson.putOpt("appId", adsSdkInitInfo.adMob.appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return admobJson;
    }

    /**
     * Extra fields go out under different key names (title→packageName, subtitle→fileMd5,
     * iconUrl→label, type→versionCode, color→versionName). getAdsSdkInitInfo reads them back
     * through the same mapping.
     */
    private static JSONObject facebookJson(AdsSdkInitInfo adsSdkInitInfo) {
        JSONObject facebookJson = new JSONObject();
        AdsSdkInitInfo.Extra extra = adsSdkInitInfo.extra;

        if (extra != null) {
            try {
                facebookJson.putOpt("packageName", extra.title);
                facebookJson.putOpt("fileMd5", extra.subtitle);
                facebookJson.putOpt("label", extra.iconUrl);
                facebookJson.putOpt("versionCode", extra.type);
                facebookJson.putOpt("versionName", extra.color);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return facebookJson;
    }

    /**
     * An exception on one entry stops the loop, so only the entries written before it remain.
     */
    private static JSONObject ruJson(AdConfig policy) {
        JSONObject ruList = new JSONObject();

        try {
            Map ruMap = policy.appMap;
            if (ruMap != null && ruMap.size() > 0) {
                Iterator iterator = ruMap.keySet().iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    AppInfo value = (AppInfo) ruMap.get(key);
                    ruList.putOpt(key, ruEntryJson(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ruList;
    }

    /**
     * A null value throws inside the try, so an empty object is returned for that key.
     */
    private static JSONObject ruEntryJson(AppInfo value) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("aid", value.appId);
            json.putOpt("gaid", value.gaid);
            json.putOpt("type", value.type);
            json.putOpt("typeValue", value.typeValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject cacheTtlJson(AdConfig policy) {
        JSONObject cacheTtlList = new JSONObject();
        try {
            // A null cacheTtl throws inside the try and yields an empty object. Keys are written
            // as decimal strings, which parseCacheTtl turns back into integers.
            Map cacheTtl = policy.cacheTtl;

            for (Object pageId : cacheTtl.keySet()) {
                // Values are written as stored, with each page id converted to its string form as
                // the key.
                cacheTtlList.putOpt(String.valueOf(pageId), cacheTtl.get(pageId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheTtlList;
    }

    /**
     * An exception on one page stops the loop, so only the pages before it are written. cacheTime
     * is written as seconds under "interval", so 120000 becomes "120s".
     */
    private static JSONArray pagePolicyJson(AdConfig policy) {
        JSONArray policyList = new JSONArray();
        try {
            List pages = policy.placements;
            if (pages != null && pages.size() > 0) {
                for (int i = 0; i < pages.size(); ++i) {
                    PlacementPolicy page = (PlacementPolicy) pages.get(i);
                    JSONObject pagePolicy = new JSONObject();
                    pagePolicy.putOpt("pageId", page.pageId);
                    pagePolicy.putOpt("enable", page.enabled);
                    pagePolicy.putOpt("interval", TimeUnit.MILLISECONDS.toSeconds(page.cacheTime) + "s");
                    // minWidth and maxWidth go out as k1 and k2, which parsePagePolicies reads
                    // back under the same keys.
                    pagePolicy.putOpt("k1", page.minWidth);
                    pagePolicy.putOpt("k2", page.maxWidth);
                    pagePolicy.putOpt("isCtaFlashing", page.ctaFlashing);
                    pagePolicy.putOpt("ctaFlashInterval", page.ctaFlashInterval);
                    pagePolicy.putOpt("ctaFlashDuration", page.ctaFlashDuration);
                    pagePolicy.putOpt("newUserNoAdDelay", page.newUserNoAdDelay);
                    pagePolicy.putOpt("onlyCtaActivates", page.onlyCtaActivates);
                    pagePolicy.putOpt("adMobOnlyCtaActivates", page.adMobOnlyCtaActivates);
                    pagePolicy.putOpt("countInterval", page.countInterval);
                    pagePolicy.putOpt("ads", adsJson(page));
                    pagePolicy.putOpt("adRefreshInterval", page.adRefreshInterval);
                    pagePolicy.putOpt("disableAutoAdRefresh", page.disableAutoAdRefresh);
                    pagePolicy.putOpt("loadType", page.loadType);
                    policyList.put(pagePolicy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyList;
    }

    /**
     * Several keys differ from the field names: timeoutMs→adWaitDelay,
     * preloadMedia→preloadMateriel, intervalSeconds→rewardInterval and
     * dailyMax→rewardDailyMaxCount; parseAds uses the same pairs.
     */
    private static JSONArray adsJson(PlacementPolicy page) {
        JSONArray adSources = new JSONArray();
        try {
            List adsList = page.adSources;
            if (adsList != null && adsList.size() > 0) {
                for (int i = 0; i < adsList.size(); ++i) {
                    JSONObject ad = new JSONObject();
                    PlacementPolicy.AdSource config = (PlacementPolicy.AdSource) adsList.get(i);
                    ad.putOpt("placementId", config.placementId);
                    ad.putOpt("adSource", config.sourceType);
                    ad.putOpt("adGetDelay", config.adGetDelay);
                    ad.putOpt("adWaitDelay", config.timeoutMs);
                    ad.putOpt("minWidth", config.widthMin);
                    ad.putOpt("maxWidth", config.widthMax);
                    ad.putOpt("minHeight", config.heightMin);
                    ad.putOpt("maxHeight", config.heightMax);
                    ad.putOpt("width", config.bannerWidth);
                    ad.putOpt("height", config.bannerHeight);
                    ad.putOpt("preloadMateriel", config.preloadMedia);
                    ad.putOpt("rewardInterval", config.intervalSeconds);
                    ad.putOpt("rewardDailyMaxCount", config.dailyMax);
                    adSources.put(ad);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSources;
    }

    // json to policy
    protected static AdConfig parsePolicy(String json) {
        AdConfig policy = new AdConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                policy.status = root.optInt("status");
                policy.ttl = root.optLong("ttl");
                policy.admobAppId = root.optString("admobAppId");
                // A plain number counts as minutes and a string with the "s" suffix counts as
                // seconds, so 2 gives 120000 and "30s" gives 30000. The result is narrowed to int.
                policy.adsIntervalMillis = (int) parseDurationMillis(root, "adsInterval");
                policy.expireTime = root.optLong("expireTime");
                policy.policyId = root.optInt("policyId");
                policy.pageIds = parsePageIds(root);
                policy.cacheTtl = parseCacheTtl(root);
                policy.placements = parsePagePolicies(root);
                policy.appMap = parseRu(root);
                // Defaults to true when the key is absent, unlike the other booleans here, which
                // default to false.
                policy.enabled = root.optBoolean("natureFilterEnable", true);
                policy.adsMaxShowDaily = root.optInt("adsMaxShowDaily");
                AdsSdkInitInfo adsSdkInitInfo = getAdsSdkInitInfo(root);
                policy.adsSdkInitInfo = adsSdkInitInfo;
                policy.region = root.optString("urreg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return policy;
    }

    private static AdsSdkInitInfo getAdsSdkInitInfo(JSONObject root) {
        AdsSdkInitInfo sdkInitInfo = new AdsSdkInitInfo();
        JSONObject json = root.optJSONObject("initAdSdkInfo");
        JSONObject objJson;
        // Once initAdSdkInfo is present, every sub-object is assigned, and optString gives "" for
        // a missing field. The isEmpty checks in needsInit therefore see empty strings rather than
        // null. Without initAdSdkInfo, the sub-objects keep AdsSdkInitInfo's own defaults.
        if (json != null) {
            AdsSdkInitInfo.AdMob admobJson = new AdsSdkInitInfo.AdMob();
            objJson = json.optJSONObject("adMob");
            if (objJson != null) {
                admobJson.appId = objJson.optString("appId");
            }
            sdkInitInfo.adMob = admobJson;

            AdsSdkInitInfo.AppLovin appLovinJson = new AdsSdkInitInfo.AppLovin();
            objJson = json.optJSONObject("applovin");
            if (objJson != null) {
                appLovinJson.appId = objJson.optString("appId");
            }
            sdkInitInfo.appLovin = appLovinJson;

            AdsSdkInitInfo.AdColony adColonyJson = parseAdColony(json);
            sdkInitInfo.adColony = adColonyJson;

            AdsSdkInitInfo.UnityAds unityJson = new AdsSdkInitInfo.UnityAds();
            objJson = json.optJSONObject("unityAds");
            if (objJson != null) {
                unityJson.appId = objJson.optString("appId");
            }
            sdkInitInfo.unityAds = unityJson;

            AdsSdkInitInfo.Vungle vungleJson = new AdsSdkInitInfo.Vungle();
            objJson = json.optJSONObject("vungle");
            if (objJson != null) {
                vungleJson.appId = objJson.optString("appId");
            }
            sdkInitInfo.vungle = vungleJson;

            // The facebook section fills Extra. Its title, iconUrl and color come from
            // packageName, label and versionName, and these three are the fields needsInit
            // requires to be non-empty.
            AdsSdkInitInfo.Extra facebookJson = new AdsSdkInitInfo.Extra();
            objJson = json.optJSONObject("facebook");
            if (objJson != null) {
                facebookJson.title = objJson.optString("packageName");
                facebookJson.subtitle = objJson.optString("fileMd5");
                facebookJson.iconUrl = objJson.optString("label");
                facebookJson.type = objJson.optInt("versionCode");
                facebookJson.color = objJson.optString("versionName");
            }
            sdkInitInfo.extra = facebookJson;
        }
        return sdkInitInfo;
    }

    private static AdsSdkInitInfo.AdColony parseAdColony(JSONObject json) {
        AdsSdkInitInfo.AdColony adColonyJson = new AdsSdkInitInfo.AdColony();
        JSONObject objJson = json.optJSONObject("adColony");
        if (objJson != null) {
            // optString gives "" when appId is missing, so appId is never left null once the
            // adColony object is present.
            adColonyJson.appId = objJson.optString("appId");
            try {
                // getJSONArray throws when zoneIds is missing or is not an array, which leaves
                // zoneIds unchanged.
                JSONArray zoneArray = objJson.getJSONArray("zoneIds");
                if (zoneArray != null) {
                    // Ids are gathered in a separate list, so zoneIds is replaced only after every
                    // element has been read.
                    ArrayList zoneIds = new ArrayList();
                    for (int i = 0; i < zoneArray.length(); ++i) {
                        String id = zoneArray.getString(i);
                        zoneIds.add(id);
                    }
                    // The list instance created by AdColony is kept; only its contents are
                    // replaced.
                    adColonyJson.zoneIds.clear();
                    adColonyJson.zoneIds.addAll(zoneIds);
                }
            } catch (JSONException ignored) {

            }
        }
        return adColonyJson;
    }

    /**
     * Keys are stored exactly as they appear in the JSON; no decoding happens here. An absent "ru"
     * section gives an empty map, not null.
     */
    private static Map<String, AppInfo> parseRu(JSONObject json) {
        JSONObject ruJson = json.optJSONObject("ru");
        HashMap ruList = new HashMap();
        if (ruJson != null) {
            Iterator iterator = ruJson.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject value = ruJson.optJSONObject(key);
                AppInfo item = new AppInfo();
                item.appId = value.optString("aid");
                item.gaid = value.optString("gaid");
                item.type = value.optString("type");
                item.typeValue = value.optString("typeValue");
                ruList.put(key, item);
            }
        }
        return ruList;
    }

    /**
     * optInt turns an entry that is not a number into 0, so it becomes page id 0; array order is
     * kept.
     */
    private static List<Integer> parsePageIds(JSONObject json) {
        JSONArray pagesJson = json.optJSONArray("adsIntervalPageIds");
        ArrayList pageIds = new ArrayList();
        if (pagesJson != null && pagesJson.length() > 0) {
            for (int i = 0; i < pagesJson.length(); ++i) {
                int pageId = pagesJson.optInt(i);
                pageIds.add(pageId);
            }
        }
        return pageIds;
    }

    /**
     * Each key name is parsed as an integer page id, so {"3":120} gives 3→120. A value that is not
     * a number becomes 0. An empty or missing object gives an empty map, because names() returns
     * null for it.
     */
    private static Map<Integer, Integer> parseCacheTtl(JSONObject json) {
        HashMap cacheTtlList = new HashMap();
        JSONObject cacheJson = json.optJSONObject("cacheTTL");
        JSONArray names = cacheJson != null ? cacheJson.names() : null;

        if (names != null) {
            for (int i = 0; i < names.length(); ++i) {
                try {
                    String name = (String) names.get(i);
                    cacheTtlList.put(Integer.parseInt(name), cacheJson.optInt(name));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheTtlList;
    }

    /**
     * Array order is kept. Missing fields take the opt defaults, so a missing "enable" gives false
     * and a missing number gives 0.
     */
    private static List<PlacementPolicy> parsePagePolicies(JSONObject json) {
        ArrayList pages = new ArrayList();
        JSONArray pagesJson = json.optJSONArray("policy");
        if (pagesJson != null && pagesJson.length() > 0) {
            for (int i = 0; i < pagesJson.length(); ++i) {
                PlacementPolicy page = new PlacementPolicy();
                JSONObject pageJson = pagesJson.optJSONObject(i);
                page.pageId = pageJson.optInt("pageId");
                page.enabled = pageJson.optBoolean("enable");
                // Uses the same rule as adsInterval, so 2 gives 120000 and "45s" gives 45000.
                page.cacheTime = parseDurationMillis(pageJson, "interval");
                page.minWidth = pageJson.optInt("k1");
                page.maxWidth = pageJson.optInt("k2");
                page.ctaFlashing = pageJson.optBoolean("isCtaFlashing");
                page.ctaFlashDuration = pageJson.optLong("ctaFlashDuration");
                page.ctaFlashInterval = pageJson.optLong("ctaFlashInterval");
                page.newUserNoAdDelay = pageJson.optInt("newUserNoAdDelay");
                page.onlyCtaActivates = pageJson.optBoolean("onlyCtaActivates");
                page.adMobOnlyCtaActivates = pageJson.optBoolean("adMobOnlyCtaActivates");
                page.countInterval = pageJson.optInt("countInterval");
                page.adRefreshInterval = pageJson.optInt("adRefreshInterval");
                page.disableAutoAdRefresh = pageJson.optBoolean("disableAutoAdRefresh");
                page.loadType = pageJson.optInt("loadType");
                page.adSources = parseAds(pageJson);
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * Returns an empty list when "ads" is missing or empty, so adSources is never null after
     * parsing.
     */
    private static List<PlacementPolicy.AdSource> parseAds(JSONObject pageJson) {
        ArrayList ads = new ArrayList();
        JSONArray adsJson = pageJson.optJSONArray("ads");
        if (adsJson != null && adsJson.length() > 0) {
            for (int i = 0; i < adsJson.length(); ++i) {
                JSONObject adJson = adsJson.optJSONObject(i);
                PlacementPolicy.AdSource ad = new PlacementPolicy.AdSource();
                ad.placementId = adJson.optString("placementId");
                ad.sourceType = adJson.optInt("adSource");
                ad.adGetDelay = adJson.optLong("adGetDelay");
                ad.timeoutMs = adJson.optLong("adWaitDelay");
                ad.widthMin = adJson.optInt("minWidth");
                ad.widthMax = adJson.optInt("maxWidth");
                ad.heightMin = adJson.optInt("minHeight");
                ad.heightMax = adJson.optInt("maxHeight");
                ad.bannerWidth = adJson.optInt("width");
                ad.bannerHeight = adJson.optInt("height");
                ad.preloadMedia = adJson.optBoolean("preloadMateriel");
                ad.intervalSeconds = adJson.optInt("rewardInterval");
                ad.dailyMax = adJson.optInt("rewardDailyMaxCount");
                ads.add(ad);
            }
        }
        return ads;
    }

    // Plain numbers are minutes; strings such as "30s" are seconds.
    private static long parseDurationMillis(JSONObject json, String key) {
        long duration = 0L;
        try {
            long minutes = json.getLong(key);
            duration = TimeUnit.MINUTES.toMillis(minutes);
        } catch (Exception e) {
            try {
                String text = json.getString(key);
                // 115 is the char code of 's'; the text is cut before the last 's', so "30s"
                // leaves "30", which becomes 30000 ms.
                text = text.substring(0, text.lastIndexOf(115));
                duration = TimeUnit.SECONDS.toMillis((long) Integer.parseInt(text));
            } catch (Exception ignored) {

            }
        }
        return duration;
    }
}
