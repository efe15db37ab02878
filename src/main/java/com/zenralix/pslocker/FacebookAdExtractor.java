/*
 * Reads data from Facebook Audience Network native ads by reflecting into field "a" of the
 * NativeAd and then field "d" of the named internal class, which holds a Uri. getStorePackageName
 * returns that Uri's store_id parameter, or null on any failure. getLinkUrl returns the link
 * parameter when the Uri's host is open_link, and "" otherwise.
 */
package com.zenralix.pslocker;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;

public final class FacebookAdExtractor {
    public static String getStorePackageName(NativeAd nativeAd) {
        String packageName = null;
        try {
            final Object nativeAdInternalObj = ReflectionUtils.findField(nativeAd, "a").get(nativeAd);
            Uri uri = (Uri) ReflectionUtils.findFieldByClassName("com.facebook.ads.internal.adapters.l", "d").get(nativeAdInternalObj);
            packageName = uri.getQueryParameter("store_id");
            Logger.logDebug("ad_sdk", "nativeAd package name: " + packageName);
        } catch (Exception e) {
            packageName = null;
        }
        return packageName;
    }

    public static String getLinkUrl(NativeAd nativeAd) {
        String linkUrl = "";
        try {
            final Object nativeAdInternalObj = ReflectionUtils.findField(nativeAd, "a").get(nativeAd);
            Uri uri = (Uri) ReflectionUtils.findFieldByClassName("com.facebook.ads.internal.adapters.l", "d").get(nativeAdInternalObj);
            // Example: a Uri with host open_link and link=X yields X, or null if link is absent.
            // Any other host only logs the Uri.
            if (TextUtils.equals(uri.getHost(), "open_link")) {
                linkUrl = uri.getQueryParameter("link");
                Logger.logDebug("ad_sdk", "link url :" + linkUrl);
            } else {
                Logger.logDebug("ad_sdk", uri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return linkUrl;
    }
}
