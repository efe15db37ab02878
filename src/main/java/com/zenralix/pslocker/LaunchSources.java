package com.zenralix.pslocker;

/**
 * Where a screen was opened from, passed on as the settings screen's "from".
 */
public final class LaunchSources {
    /**
     * Sent as the "from" string, so changing a value changes what the settings screen receives.
     */
    public static final String sourceSplash = "splash";
    public static final String sourceExternalAction = "external_action";
}
