package com.zenralix.pslocker;

/**
 * Names passed to PolicyEventTracker.track and checked against the BI whitelist.
 */
public final class AdEventNames {

    public static String LOAD = "event_ad_load";

    public static String SHOW = "event_ad_show";

    public static String CLICK = "event_ad_click";

    public static String SANDWICH_LOAD_RESULT = "event_ad_sandwich_load_result";

}
