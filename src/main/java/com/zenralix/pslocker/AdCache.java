/*
 * Process-wide keyed store of loaded ads. put and remove derive the key from an ad's placementId
 * and source through buildKey, and get looks up the same key. get drops and reports expired ads,
 * and when a shared slot holds an ad for another source or placement it returns one rebuilt with
 * the requested values. getAdsByPage walks a page's configured sources and collects whatever get
 * returns. put, remove, get and getAdsByPage synchronize on the instance, and Java monitors are
 * re-entrant, so their nested calls to each other do not block.
 */
package com.zenralix.pslocker;

import android.text.TextUtils;

import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.FbRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdCache instance;

    /**
     * The override only delegates to LinkedHashMap's default, which returns false, so entries
     * leave only through remove or when a later put replaces them under the same key.
     */
    private Map<String, AdItem> cache = new LinkedHashMap<String, AdItem>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, AdItem> eldest) {
            return super.removeEldestEntry(eldest);
        }
    };
    private AdCache() {

    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    public final synchronized void put(AdItem ad) {
        // A second ad with the same key replaces the first. Because some sources share keys, an ad
        // of source 24 replaces a stored ad of source 20.
        cache.put(buildKey(ad.placementId, ad.source), ad);
        Logger.logDebug("ad_sdk", "put ad to Cache:" + ad.pageId +" "+ ad.placementId +" "+ ad.source+" "+ad);
    }

    // Sources 20/24 and 21/22 each share one cache slot regardless of placementId
    private static String buildKey(String placementId, int source) {
        if (source==20 || source==24) {
            return "24";
        } else if(source==22 || source==21) {
            return "21";
        } else {
            // Example: placementId "p1" with source 3 gives "p1_3", and a null or empty
            // placementId with source 5 gives "_5".
            return (TextUtils.isEmpty(placementId)?"":placementId)+"_"+String.valueOf(source);
        }

    }


    public final synchronized void remove(AdItem ad) {
        cache.remove(buildKey(ad.placementId, ad.source));
        Logger.logDebug("ad_sdk", "remove ad from Cache:" + ad.pageId +" "+ ad.placementId +" "+ ad.source+" "+ad);
    }
    /**
     * 不同placementId的广告对象不同
     */
    public final synchronized AdItem get(String placementId, int source) {
        AdItem adItem = cache.get(buildKey(placementId, source));
        if (adItem!=null) {
            // An expired ad is removed and reported by source group: 3, then 4/10/11/12/15, then
            // 7. Other sources send no record. The ad is then scheduled for destruction and is
            // never returned.
            if(adItem.isExpired()){
                remove(adItem);
                if (adItem != null) {
                    if (adItem.source == 3) {
                        FbRecord fbRecord = FbRecord.buildAdExpiredFbRecord(adItem);
                        AdTrackReporter.trackBusiness(fbRecord.getCategory(), fbRecord.toHashMap());
                        Logger.logDebug("bs_track", "expiredNature, " + fbRecord.getCategory() + ": " + fbRecord.toString());
                    } else if (adItem.source == 4 || adItem.source == 11 || adItem.source == 10 || adItem.source == 12 || adItem.source == 15) {
                        AmRecord amRecord = AmRecord.buildAdExpiredAmRecord(adItem);
                        AdTrackReporter.trackBusiness(amRecord.getCategory(), amRecord.toHashMap());
                        Logger.logDebug("bs_track", "expiredNature, " + amRecord.getCategory() + ": " + amRecord.toString());
                    } else if (adItem.source == 7) {
                        AfRecord afRecord = AfRecord.buildAdExpiredAfRecord(adItem);
                        AdTrackReporter.trackBusiness(afRecord.getCategory(), afRecord.toHashMap());
                        Logger.logDebug("bs_track", "expiredNature, " + afRecord.getCategory() + ": " + afRecord.toString());
                    }
                }

                adItem.scheduleDestroy();
                return null;
            }

            Logger.logDebug("ad_sdk", "get ad from Cache:" + adItem.pageId +" "+ adItem.placementId +" "+ adItem.source+" "+adItem);
            // This can only happen through the shared keys. Example: a request for source 21 that
            // finds an ad stored under source 22 gets an ad built from it with source 21 and the
            // requested placementId.
            if(adItem.source!=source || !TextUtils.equals(placementId, adItem.placementId)){
                Logger.logDebug("ad_sdk", "reuse ad from Cache:" + adItem.pageId +" "+ placementId +" "+ source+" "+adItem);
                return new AdItem.Builder(adItem).setPlacementId(placementId).setSource(source).ad;
            }
        }

        return adItem;
    }

    public final synchronized List<AdItem> getAdsByPage(int pageId) {
        List<AdItem> adItems = new ArrayList<>();
        // A null page or a null source list yields an empty list. Sources whose get returns null
        // are skipped, and expired entries are evicted as a side effect of those calls.
        PlacementPolicy page = AdPolicyManager.getInstance(AdSdk.getContext()).getPage(pageId);
        if (page != null) {
            List<PlacementPolicy.AdSource> adSources = page.adSources;
            if(adSources!=null){
                for (PlacementPolicy.AdSource adSource : adSources) {
                    AdItem item = get(adSource.placementId, adSource.sourceType);
                    if(item!=null){
                        adItems.add(item);
                    }
                }
            }
        }

        return adItems;
    }
}
