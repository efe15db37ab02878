package com.zenralix.pslocker;

/**
 * The list items that travel with a lock-screen ad row.
 */
public final class NotificationModel {
    public interface NotificationItem {
        /** Frees what the item holds once its list is torn down. */
        void dispose();
    }
}
