package com.zenralix.pslocker;

import com.zenralix.parallel.screenlock.NotificationObserverService;

/**
 * Whether the device's notifications can be read on the lock screen.
 */
public final class PermissionUtil {
    /** The system can bind a notification listener (API 18+). */
    public static boolean isNotificationSupported() {
        return NotificationObserverService.isVersionSupported();
    }

    public static boolean isNotificationAccessGranted() {
        return NotificationObserverService.isNotificationAccessEnabled();
    }

    /**
     * Only the API level counts here. Whether access is granted is asked separately.
     */
    public static boolean isSupported() {
        return isNotificationSupported();
    }

    /** Access is granted, so the "enable notification access" card is held back. */
    public static boolean isRestricted() {
        return isNotificationAccessGranted();
    }
}
