package com.zenralix.pslocker;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

/** Starts the AdMob SDK once, and names the extras the AdMob adapters read. */
public final class AdMobInitializer {
    public static String unitKeyName = "admob_unit_id";
    public static String widthKeyName = "admob_width";
    public static String heightKeyName = "admob_height";
    /**
     * Set only after a non-empty id, so an earlier call with an empty id leaves a later call free
     * to start the SDK.
     */
    private static boolean initialized;

    public static synchronized void initialize(Context context, String admobAppId) {
        if (!initialized && !TextUtils.isEmpty(admobAppId)) {
            MobileAds.initialize(context, admobAppId);
            initialized = true;
        }
    }
}
