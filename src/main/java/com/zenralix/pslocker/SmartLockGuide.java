/*
 * Shows the smart-lock guide only while both smart_lock_switcher and has_show_congratulation are
 * false or absent.
 */
package com.zenralix.pslocker;

public final class SmartLockGuide {
    public static boolean shouldShowGuide() {
        return !(ConfigPreferences.getInstance().getBoolean("smart_lock_switcher", false)
                || ConfigPreferences.getInstance().getBoolean("has_show_congratulation", false));
    }
}
