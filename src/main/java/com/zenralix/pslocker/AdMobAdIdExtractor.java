/*
 * Pulls click data out of Google Mobile Ads native ad objects. It reads a fixed chain of internal
 * fields through ReflectionUtils and then parses the JSON array
 * tracking_urls_and_actions.click_actions. Both methods look only at the first click action. They
 * return "" when there are no click actions or when any step throws, because every exception is
 * swallowed.
 */
package com.zenralix.pslocker;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdMobAdIdExtractor {
    /**
     * Returns the id query parameter of the first click action's u2_final_url, or of its url when
     * that is empty. getString throws on a missing key, which lands in the catch and leaves "".
     * getQueryParameter returns null when the url has no id, so the result can be null.
     */
    public static String getAppInstallAdId(final NativeAppInstallAd nativeAppInstallAd) {
        String adId = "";
        try {
            final Object zzHr = ReflectionUtils.findField(nativeAppInstallAd, "zzHr").get(nativeAppInstallAd);
            final Object zzrk = ReflectionUtils.findField(zzHr, "zzrk").get(zzHr);
            final Object n = ReflectionUtils.findField(zzrk, "n").get(zzrk);
            final Object e = ReflectionUtils.findField(n, "e").get(n);
            final JSONObject trackingUrlsAndActions = ((JSONObject) e).getJSONObject("tracking_urls_and_actions");
            final JSONArray clickActions = trackingUrlsAndActions.getJSONArray("click_actions");
            if (clickActions.length() > 0) {
                final JSONObject clickAction = clickActions.getJSONObject(0);
                final String u2_final_url = clickAction.getString("u2_final_url");
                final Uri uri_final = Uri.parse(u2_final_url);
                final String id_u2_final_url = uri_final.getQueryParameter("id");
                if (TextUtils.isEmpty(id_u2_final_url)) {
                    final String url = clickAction.getString("url");
                    final Uri uri_url = Uri.parse(url);
                    adId = uri_url.getQueryParameter("id");
                } else {
                    adId = id_u2_final_url;
                }
            }
        } catch (Exception ignored) {
        }
        return adId;
    }

    /**
     * Returns the whole URL string: u2_final_url if it is non-empty, otherwise url. optString
     * yields "" for a missing key instead of throwing, so an action with neither key gives "".
     */
    public static String getContentAdClickUrl(final NativeContentAd nativeContentAd) {
        String adId = "";
        try {
            final Object zzHu = ReflectionUtils.findField(nativeContentAd, "zzHu").get(nativeContentAd);
            final Object zzrk = ReflectionUtils.findField(zzHu, "zzrk").get(zzHu);
            final Object l = ReflectionUtils.findField(zzrk, "l").get(zzrk);
            final Object e = ReflectionUtils.findField(l, "e").get(l);
            final JSONObject trackingUrlsAndActions = ((JSONObject) e).getJSONObject("tracking_urls_and_actions");
            final JSONArray clickActions = trackingUrlsAndActions.getJSONArray("click_actions");
            if (clickActions.length() > 0) {
                final JSONObject clickAction = clickActions.getJSONObject(0);
                final String id_u2_final_url = clickAction.optString("u2_final_url");
                if (TextUtils.isEmpty(id_u2_final_url)) {
                    adId = clickAction.optString("url");
                } else {
                    adId = id_u2_final_url;
                }
            }
        } catch (Exception ignored) {
        }
        return adId;
    }
}
