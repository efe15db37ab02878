/*
 * Relays each support-status change to AppSupportResolver.listener, and drops the change when no
 * listener is set.
 */
package com.zenralix.pslocker;

public final class SupportStateForwarder implements ServiceLocator.SupportStatusListener {
    @Override
    public void onStatusChanged(SupportStatus state) {
        if (AppSupportResolver.listener != null) {
            AppSupportResolver.listener.onStatusChanged(state);
        }
    }
}
