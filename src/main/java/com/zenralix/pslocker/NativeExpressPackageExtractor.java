/*
 * Recovers an app package name from a Google Mobile Ads NativeExpressAdView. It reflects through a
 * chain of internal fields to a target URL string and cuts that string at fixed markers. Two URL
 * shapes are handled: one containing afPrefix and one containing afSdkDeepLinkAndClickMidfix.
 * Anything else, and any exception, yields "".
 */
package com.zenralix.pslocker;

import android.text.TextUtils;

import com.google.android.gms.ads.NativeExpressAdView;

public final class NativeExpressPackageExtractor {
    public static String extractPackageName(final NativeExpressAdView adView) {
        try {
            final Object zzrF = ReflectionUtils.findField(adView, "zzrF").get(adView);
            final Object zzAo = ReflectionUtils.findField(zzrF, "zzAo").get(zzrF);
            final Object zzrk = ReflectionUtils.findField(zzAo, "zzrk").get(zzAo);
            final Object d = ReflectionUtils.findField(zzrk, "d").get(zzrk);
            final Object j = ReflectionUtils.findField(d, "j").get(d);
            final String targetUrl = (String) ReflectionUtils.findField(j, "z").get(j);
            final String afPrefix = "https://app.appsflyer.com/";
            final String clickSuffix = "%253";
            final String afMidfix = "http://play.google.com/store/apps/details%25253Fid%25253D";
            final String ingMidfix = "%2526";
            final String afSdkDeepLinkAndClickMidfix = "market://details%253Fid%253D";
            int afPrefixIndex = targetUrl.indexOf(afPrefix);
            // indexOf must be above 0, so a URL that begins exactly with afPrefix (index 0) is not
            // treated as this shape and falls through to the second check.
            if (afPrefixIndex > 0) {
                int packageNameIndex = afPrefixIndex + afPrefix.length();
                String packageName = targetUrl.substring(packageNameIndex);
                int suffixIndex = packageName.indexOf(clickSuffix);
                // The package name is the text between afPrefix and the first clickSuffix.
                // Example: "x" + afPrefix + "com.a.b" + clickSuffix + "rest" gives "com.a.b".
                if (suffixIndex > 0) {
                    String realPackageName = packageName.substring(0, suffixIndex);
                    if (!TextUtils.isEmpty(realPackageName)) {
                        return realPackageName;
                    }
                }
                // Fallback path. Without the store marker, or if "%2526" is absent (substring(0, -1)
                // throws), the method returns "".
                int afMidfixIndex = targetUrl.indexOf(afMidfix);
                if (afMidfixIndex < 0) {
                    return "";
                }
                packageName = targetUrl.substring(afMidfixIndex + afMidfix.length());
                return packageName.substring(0, packageName.indexOf(ingMidfix));
            }
            int afSdkdDeepLinkIndex = targetUrl.indexOf(afSdkDeepLinkAndClickMidfix);
            // The same above-zero rule applies here. The result is the text after the marker up to
            // the first ingMidfix. A missing ingMidfix makes substring throw, and the catch turns
            // that into "".
            if (afSdkdDeepLinkIndex > 0) {
                int packageNameIndex = afSdkdDeepLinkIndex + afSdkDeepLinkAndClickMidfix.length();
                String packageName = targetUrl.substring(packageNameIndex);
                return packageName.substring(0, packageName.indexOf(ingMidfix));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
