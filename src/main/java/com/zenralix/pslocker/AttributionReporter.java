/*
 * Turns each screen event into an event name and a string map for the tracker singleton. Every
 * helper funnels through trackEventMap, so that one call decides where all events go. Values go
 * through String.valueOf, so a null value arrives as the text "null", not a missing key.
 */
package com.zenralix.pslocker;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' event reporting: each call becomes an event name and a map of string values handed
 * to the app's tracker.
 */
public final class AttributionReporter {

    @SafeVarargs
    public static void trackEventPairs(String event, Pair<String, String>... pairs) {
        // Pairs are put in order, so a repeated key keeps its last value: ("from","a") then
        // ("from","b") sends from=b.
        Map<String, String> params = new HashMap<>();
        for (Pair<String, String> pair : pairs) {
            params.put(pair.first, pair.second);
        }
        trackEventMap(event, params);
    }

    public static void trackEventMap(String event, Map<String, String> params) {
        PolicyEventTracker.getInstance().track(event, params);
    }

    public static void broadcastEvent(String event) {
        // An empty map is sent rather than null, so the tracker always gets a map to read.
        trackEventMap(event, new HashMap<String, String>());
    }

    public static void trackClickFeedback(String source) {
        trackEventPairs("event_click_feedback", Pair.create("from", String.valueOf(source)));
    }

    public static void trackInnerNotificationClick(SupportStatus status) {
        trackEventPairs("event_inner_notification_click", Pair.create("status", String.valueOf(status)));
    }

    public static void trackPsDownloadClick(SupportStatus status) {
        trackEventPairs("event_ps_download_click", Pair.create("status", String.valueOf(status)));
    }

    public static void trackDownloadGuide(boolean show) {
        trackEventPairs("event_download_guide", Pair.create("show", String.valueOf(show)));
    }

    public static void trackPageAd(String event, AdItem ad) {
        Map<String, String> params = new HashMap<>();
        // With no ad the event is still sent, with an empty map.
        if (ad != null) {
            params.put("pageId", String.valueOf(ad.pageId));
            params.put("adSource", String.valueOf(ad.source));
            params.put("placementId", String.valueOf(ad.placementId));
        }
        trackEventMap(event, params);
    }
}
