/*
 * Holds process-wide ad settings in static fields: the context, channel code, app key, debug flag
 * and an on/off switch. Call init before anything reads getContext, because the context stays null
 * until then. init also registers the install receiver and the download observer with the given
 * context.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.internal.track.business.AdInstallReceiver;

/**
 * 广告配置
 */
public final class AdSdk {

    /**
     * 广告渠道号, 不设置默认为B0
     */
    private static String channelCode = "B0";

    /**
     * Starts as true, and only setEnabled changes it.
     */
    private static boolean enabled = true;

    /**appID*/
    public static String appKey;

    /** 是否开启调试模式 */
    public static boolean debugMode = false;

    private static Context appContext;

    /**
     * 设置广告渠道，默认为B0
     *
     * @param appContext     app的context，一般传入application的context
     * @param channelCode    渠道名称
     */
    public static void init(Context appContext, String channelCode, String key) {
        AdSdk.appContext = appContext;
        // A null or empty channel keeps the current value, which is "B0" unless an earlier init
        // set another.
        if (!TextUtils.isEmpty(channelCode)) {
            AdSdk.channelCode = channelCode;
        }
        appKey = key;

        AdInstallReceiver.register(appContext);

        DownloadObserver.register(appContext);
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getChannel() {
        return channelCode;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        AdSdk.enabled = enabled;
    }
}
