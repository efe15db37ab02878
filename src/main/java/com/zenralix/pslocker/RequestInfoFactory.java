/*
 * Builds the two parts of the policy request report. AdClientInfo describes the app build,
 * channel, file and signature hashes, and installer. AdDeviceInfo carries the advertising and
 * Android ids, IP, locale, SIM and network country, carrier, location, screen, OS build and time
 * zone.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.util.Calendar;
import java.util.Locale;

public final class RequestInfoFactory {

    /**
     * Fields are filled in order inside one try, so an exception stops at that field and returns
     * the object with the remaining fields at their defaults. The file hash has its own try, so
     * its failure skips only fileMD5.
     */
    public static AdClientInfo createRequestInfo(Context context, String channel) {
        AdClientInfo info = new AdClientInfo();
        try {
            info.userGroupId = AppUtils.getUserGroupId(context);
            info.pkgName = context.getPackageName();
            info.channel = channel;
            info.versionCode = AppUtils.getVersionCode(context);
            info.versionName = AppUtils.getVersionName(context);
            info.adSdkVersion = "40000.10.3";
            info.isAdSDK = true;
            try {
                info.fileMD5 = AppUtils.getFileMd5(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            } catch (Exception ignore) {
            }
            info.signatureMD5 = AppUtils.getSignatureMd5(context);
            info.installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * There is no try here, so any exception reaches the caller; in AdPolicyProvider that turns
     * the whole fetch into null.
     */
    public static AdDeviceInfo createDeviceInfo(Context context) {
        AdDeviceInfo info = new AdDeviceInfo();
        info.androidAdId = AppUtils.getAndroidAdId(context);
        info.androidId = AppUtils.getAndroidId(context);
        info.clientIP = AppUtils.getClientIp();
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        info.configLanguage = locale.toString();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceCountry = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(deviceCountry)) {
            // if no sim is installed, get country iso from default locale
            deviceCountry = locale.getCountry();
        } else {
            // The SIM country is upper-cased to match the upper-case code that locale.getCountry
            // returns, so "us" becomes "US".
            deviceCountry = deviceCountry.toUpperCase();
        }

        info.netCarrier = telephonyManager.getNetworkOperatorName();
        info.networkCountry = telephonyManager.getNetworkCountryIso();
        info.networkType = telephonyManager.getNetworkType();
        info.deviceCountry = deviceCountry;

        info.fingerprint = Build.FINGERPRINT;

        Pair<Double, Double> loc = AppUtils.getLocation(context);
        // Without a location, latitude and longitude keep their initial values.
        if (loc != null) {
            info.latitude = loc.first;
            info.longitude = loc.second;
        }

        info.userAgent = AppUtils.getUserAgent(context);
        info.localLanguage = Locale.getDefault().getLanguage();
        info.mac = AppUtils.getMacAddress("wlan0");
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.product = Build.PRODUCT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.resolutionHeight = metrics.heightPixels;
        info.resolutionWidth = metrics.widthPixels;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.timezoneId = Calendar.getInstance().getTimeZone().getID();
        // The raw offset is in milliseconds and ignores daylight saving; a zone one hour east of
        // UTC gives 3600000.
        info.timezoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
        info.userAgent = AppUtils.getUserAgent(context);
        info.vendor = Build.MANUFACTURER;
        // Sent as 1 or 0 rather than as a boolean.
        info.isRTL = AppUtils.isRtl() ? 1 : 0;
        return info;
    }
}
