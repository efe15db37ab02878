package com.zenralix.pslocker;

/**
 * How far the companion app supports the lock screen's notification center.
 */
public enum SupportStatus {
    SUPPORT, NONSUPPORT, UNINSTALL
}
