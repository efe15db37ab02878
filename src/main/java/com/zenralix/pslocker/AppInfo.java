package com.zenralix.pslocker;

/** One entry of the policy's "ru" map. */
public class AppInfo {
    /**
     * Plain holder; all four fields start null.
     */
    public String appId;
    public String gaid;
    public String type;
    public String typeValue;
}
