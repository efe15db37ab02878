/*
 * Builds flat string maps describing ad load, load failure and close events and passes them to
 * PolicyEventTracker.track, which applies the BI whitelist. The fill methods let callers add
 * shared ad, channel and placement fields to their own maps before calling reportEvent. Per-ad
 * lists are sent as JSON array text because every map value must be a string.
 */
package com.zenralix.pslocker;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class AdEventReporter {

    /**
     * 通用事件上报。
     */
    public static void reportEvent(String eventName, Map<String, String> eventDetailMap) {
        new StringBuilder().append(eventName).append(eventDetailMap.toString());
        PolicyEventTracker.getInstance().track(eventName, eventDetailMap);
    }

    /**
     * Each per-ad field becomes one JSON array in list order, so index i in every array refers to
     * the same ad: two ads with placement ids "p1" and "p2" give placementId ["p1","p2"]. An empty
     * list gives "[]" for each array and still reports a successful load.
     */
    public static void reportAdLoadSuccess(List<AdItem> adItemList,int policyId,int pageId, long loadTime,boolean loadFromCache) {

        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("loadTime", String.valueOf(loadTime));
        eventMap.put("pageId", String.valueOf(pageId));
        eventMap.put("policyId", String.valueOf(policyId));


        JSONArray adType = new JSONArray();
        JSONArray adSource = new JSONArray();
        JSONArray adTitle = new JSONArray();
        JSONArray placementId = new JSONArray();
        JSONArray priority = new JSONArray();

        for(AdItem adItem: adItemList) {
            try {
                adType.put(adItem.adKind);
                adSource.put(adItem.source);
                adTitle.put(adItem.headline);
                placementId.put(adItem.placementId);
                priority.put(adItem.priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        eventMap.put("adType", adType.toString());
        eventMap.put("adSource", adSource.toString());
        eventMap.put("adTitle", adTitle.toString());
        eventMap.put("placementId", placementId.toString());
        // Success and failure share the LOAD event name and are told apart by this "result" value.
        eventMap.put("result", "true");
        eventMap.put("priority", priority.toString());
        eventMap.put("loadFromCache", String.valueOf(loadFromCache));
        fillChannel(eventMap);
        reportEvent(AdEventNames.LOAD, eventMap);

    }

    /**
     * Carries the exception text in place of the per-ad arrays, with "result" set to "false".
     */
    public static void reportAdLoadFailure(int policyId,long loadTime,int pageId,String exceptionMsg) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("exception",exceptionMsg);
        eventMap.put("loadTime", String.valueOf(loadTime));
        eventMap.put("pageId", String.valueOf(pageId));
        eventMap.put("policyId", String.valueOf(policyId));
        eventMap.put("result", "false");


        fillChannel(eventMap);
        reportEvent(AdEventNames.LOAD, eventMap);
    }


    /** Puts the ad's page id, title, kind, source, priority and package into the event. */
    public static void fillAdFields(Map<String,String> eventMap,AdItem ad) {
        eventMap.put("pageId", String.valueOf(ad.pageId));
        eventMap.put("adTitle", ad.headline);
        eventMap.put("adType", String.valueOf(ad.adKind));
        eventMap.put("adSource", String.valueOf(ad.source));
        eventMap.put("priority", String.valueOf(ad.priority));
        eventMap.put("pkgName",ad.packageName);
    }

    public static void fillChannel(Map<String,String> eventMap) {
        eventMap.put("channel", AdSdk.getChannel());
    }

    public static void fillPlacement(Map<String,String> eventMap,AdItem ad) {
        eventMap.put("placementId", ad.placementId);
    }

    /**
     * A null ad reports nothing.
     */
    public static void reportAdClose(AdItem adItem, boolean isFinished) {
        if (adItem != null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("onAdEnd", String.valueOf(isFinished));
            eventMap.put("isImpressioned", String.valueOf(adItem.impressed));
            eventMap.put("isClicked", String.valueOf(adItem.clicked));
            // Both values are on the SystemClock.elapsedRealtime clock, so impressionTime must be
            // taken from it for the difference to be milliseconds since the impression.
            long impressiontime = SystemClock.elapsedRealtime() - adItem.impressionTime;
            eventMap.put("impressiontime", String.valueOf(impressiontime));
            eventMap.put("adSource", String.valueOf(adItem.source));
            eventMap.put("pageId", String.valueOf(adItem.pageId));
            AdEventReporter.reportEvent("event_ad_close", eventMap);
            Logger.logDebug("ad_sdk","EventType.EVENT_AD_CLOSE" + " isFinished : "+ isFinished + " adSource : "+adItem.source + " pageId : "+adItem.pageId);
        }
    }
}
