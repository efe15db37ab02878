package com.zenralix.pslocker;

import org.json.JSONObject;

/**
 * Process-wide static settings. eventPolicyApiName is read on every policy refresh.
 */
public final class EventSettings {
    /**
     * Unset fields stay null until something assigns them.
     */
    public static String appId;

    public static String appSecret;

    public static String channelId;

    public static JSONObject commonParams;

    public static String eventPolicyApiName;
}
