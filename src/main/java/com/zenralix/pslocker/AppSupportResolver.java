/*
 * Maps ServiceLocator's package state to a SupportStatus: INSTALL becomes SUPPORT or NONSUPPORT
 * depending on isSupported, and UNINSTALL or any other state becomes UNINSTALL. The class also
 * holds the static listener that SupportStateForwarder relays status changes to.
 */
package com.zenralix.pslocker;

import android.service.notification.StatusBarNotification;

import com.zenralix.parallel.screenlock.App;

public final class AppSupportResolver {
    /**
     * While this is null, SupportStateForwarder drops each change it receives.
     */
    static ServiceLocator.SupportStatusListener listener;

    public static SupportStatus getSupportState() {
        App ctx = App.getInstance();

        SupportStatus status;
        switch (ServiceLocator.getPackageState(ctx)) {
            case INSTALL:
                status = ServiceLocator.isSupported(ctx) ? SupportStatus.SUPPORT : SupportStatus.NONSUPPORT;
                break;

            case UNINSTALL:
                status = SupportStatus.UNINSTALL;
                break;

            default:
                status = SupportStatus.UNINSTALL;
                break;
        }
        return status;
    }

    public interface NotificationCallback {
        void onPosted(StatusBarNotification notification);

        void onRemoved(StatusBarNotification notification);
    }
}
