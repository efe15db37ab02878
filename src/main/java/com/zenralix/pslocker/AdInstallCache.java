/*
 * Keeps one JSON install record per ad package in the "ad_install_cache" preferences, keyed by
 * package name, holding what a later install needs to be matched back to the ad. saveInstallRecord
 * merges new fields into any record already stored for that package and writes it back;
 * loadInstallRecord returns the record or null.
 */
package com.zenralix.pslocker;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdInstallCache {

    public static void saveInstallRecord(AdItem adItem, String referrer, String clickUrl, long clickTime) {
        if (adItem != null && !TextUtils.isEmpty(adItem.packageName)) {
            // Merging into the stored record keeps fields this call does not set, such as an
            // earlier click_time when clickTime is 0.
            JSONObject installRecord = loadInstallRecord(adItem.packageName);
            if (installRecord == null) {
                installRecord = new JSONObject();
            }
            try {
                installRecord.put("policyId",AdPolicyManager.getInstance(AdSdk.getContext()).getPolicyId());
                installRecord.put("pageId",adItem.pageId);
                installRecord.put("adSource",adItem.source);
                installRecord.put("pkgName",adItem.packageName);
                if (adItem.adKind!= null) {
                    installRecord.put("adType",adItem.adKind.ordinal);
                }

                if (!TextUtils.isEmpty(adItem.placementId)) {
                    installRecord.put("placementid",adItem.placementId);
                }

                // Source 7 is a server offer, whose adObject is its ServerAd.
                if (adItem.source == 7){
                    ServerAd offerAd = (ServerAd)adItem.adObject;
                    installRecord.put("appId",offerAd.getAppId());
                    installRecord.put("appIdPs",offerAd.getAppIdPs());
                }


                if (!TextUtils.isEmpty(referrer)) {
                    // Only the value of the "referrer" query parameter is stored, not the whole
                    // string; if it has none, the null value removes any earlier referrer from the
                    // record.
                    installRecord.put("referrer",Uri.parse(referrer).getQueryParameter("referrer"));
                }

                if (!TextUtils.isEmpty(clickUrl)) {
                    installRecord.put("clickUrl",clickUrl);
                }

                if (clickTime != 0) {
                    installRecord.put("click_time", clickTime);
                }

                SharedPreferences preferences = PreferencesCache.getInstance().getPreferences(AdSdk.getContext(),"ad_install_cache");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(adItem.packageName,installRecord.toString());
                // commit writes synchronously on the calling thread, so the record is saved when
                // this returns.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static JSONObject loadInstallRecord(String pkgName) {
        SharedPreferences preferences = PreferencesCache.getInstance().getPreferences(AdSdk.getContext(),"ad_install_cache");
        // A missing key gives "", which fails to parse and yields null, as does any stored text
        // that is not a JSON object.
        String recordText = preferences.getString(pkgName,"");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(recordText);
        } catch (JSONException e) {
        }
        return jsonObject;

    }
}
