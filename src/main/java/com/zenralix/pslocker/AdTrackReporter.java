/*
 * Sends business records as AdRecord maps through PolicyEventTracker.trackLegacy, which gates each
 * one on the server whitelist.
 */
package com.zenralix.pslocker;

import com.taltevel.ads.internal.track.business.AdRecord;

import java.util.Map;

public final class AdTrackReporter {
    public static void trackBusiness(String category, Map<String, String> eventDetailMap) {
        PolicyEventTracker.getInstance().trackLegacy(category, eventDetailMap);
    }

    public static void trackError(int pageId,long timeCost,String errMsg) {
        AdRecord record = new AdRecord();
        record.eventType = "9";
        record.pageId = String.valueOf(pageId);
        record.setTimeCost(String.valueOf(timeCost));
        record.setErrMsg(errMsg);
        record.policyId = String.valueOf(AdPolicyManager.getInstance(AdSdk.getContext()).getPolicyId());

        // The category is the event name, while trackLegacy checks the whitelist against the map's
        // "eventType" entry.
        AdTrackReporter.trackBusiness(record.getCategory(), record.toHashMap());

        Logger.logDebug("bs_track",record.getCategory() + ": " + record.toString());
    }
}
