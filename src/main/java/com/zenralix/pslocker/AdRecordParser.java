/*
 * Turns a stored install record into an AdRecord for business tracking with event type "3". A null
 * record gives an empty AdRecord, a record lacking an integer "pageId" or "adSource" gives null,
 * and any other gives a built record.
 */
package com.zenralix.pslocker;

import com.taltevel.ads.internal.track.business.AdRecord;

import org.json.JSONObject;

public final class AdRecordParser {

    public static AdRecord parseAdRecord(JSONObject installRecord) {
        if (installRecord == null) {
            return new AdRecord();
        }
        // The policy id is the manager's current one, not the "policyId" saved in the record.
        int policyId = AdPolicyManager.getInstance(AdSdk.getContext()).getPolicyId();
        String policyIdText = String.valueOf(policyId);
        try {
            String pageId = String.valueOf(installRecord.getInt("pageId"));
            // timeStamp is the time of parsing, not the stored click_time.
            long startFetchTime = System.currentTimeMillis();

            int adSource = installRecord.getInt("adSource");
            String placementId = installRecord.optString("placementid");


            AdRecord.AdRecordBuilder builder = new AdRecord.AdRecordBuilder();
            builder.policyId = policyIdText;
            builder.pageId = pageId;
            builder.adSource = String.valueOf(adSource);
            builder.eventType = "3";
            builder.pkgName = installRecord.optString("pkgName");
            builder.timeStamp = startFetchTime;
            builder.adType = String.valueOf(installRecord.optInt("adType"));

            // The saved placement id goes to adMobUnitId for sources 11, 10, 4, 12 and 15 and to
            // fbPlacementId for source 3; source 7 instead copies the app ids, referrer and click
            // URL, and any other source sets none of these.
            if (adSource == 11 || adSource == 10 || adSource == 4 || adSource == 12 || adSource == 15) {
                builder.adMobUnitId = placementId;
            } else if (adSource == 3) {
                builder.fbPlacementId = placementId;
            } else if (adSource == 7) {
                builder.appId = installRecord.optString("appId");
                builder.appIdPs = installRecord.optString("appIdPs");
                builder.referrer = installRecord.optString("referrer");
                builder.clickUrl = installRecord.optString("clickUrl");
            }

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
