/*
 * Keeps a long-running service that listens for screen on and off broadcasts and routes each one
 * to the lock-screen UI. onCreate registers an inner ScreenReceiver and keeps a soft reference to
 * the service, and onDestroy unregisters the receiver. When the "smart_lock_switcher" preference
 * is on, the receiver uses the floating-window service if the device is not in DeviceFilter's list
 * and overlay permission is granted, and otherwise opens LockScreenActivityImpl. A start intent
 * carrying the open action reports an event and may show the congratulation screen.
 */
package com.zenralix.parallel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenralix.parallel.screenlock.App;
import com.zenralix.parallel.screenlock.CongratulationActivity;
import com.zenralix.parallel.screenlock.LockScreenActivityImpl;
import com.zenralix.pslocker.AttributionReporter;
import com.zenralix.pslocker.ConfigPreferences;
import com.zenralix.pslocker.DeviceFilter;
import com.zenralix.pslocker.LaunchSources;
import com.zenralix.pslocker.OverlayPermission;
import com.zenralix.pslocker.ScreenReceiverBase;
import com.zenralix.pslocker.SmartLockGuide;

import java.lang.ref.SoftReference;

public final class LockScreenService extends Service {

    /**
     * Set in onCreate; because the reference is soft, the garbage collector may clear it, so get()
     * can return null.
     */
    private static SoftReference<LockScreenService> instance;
    private ScreenReceiver receiver;

    public static void launch(Context c) {
        try {
            c.startService(new Intent(c, LockScreenService.class));
        } catch (Exception e) {

        }
    }

    @Override
    public final void onCreate() {
        receiver = new ScreenReceiver();
        // Registering in onCreate gives onDestroy's unregisterReceiver a registered receiver to
        // remove; destroying the service before onCreate finishes would leave nothing to
        // unregister.
        receiver.register(this);

        instance = new SoftReference<>(this);
    }

    @Override
    public final void onDestroy() {
        unregisterReceiver(receiver);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent. That case, or an intent without an action, only
        // keeps the service alive.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return Service.START_STICKY;
        }

        switch (intent.getAction()) {
            case "com.zenralix.pslocker.action.open.LockScreenService": {
                AttributionReporter.broadcastEvent("event_action_open_congratulation");

                // The event is reported on every open action, but the congratulation screen opens
                // only when the guide says it should be shown.
                if (SmartLockGuide.shouldShowGuide())
                    CongratulationActivity.start(
                            App.getInstance(),
                            LaunchSources.sourceExternalAction);
                break;
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public final class ScreenReceiver extends ScreenReceiverBase {
        @Override
        protected final IntentFilter createFilter() {
            final IntentFilter result = new IntentFilter();
            result.addAction(Intent.ACTION_SCREEN_OFF);
            result.addAction(Intent.ACTION_SCREEN_ON);
            result.setPriority(Integer.MAX_VALUE);

            return result;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing key reads as false, so no lock screen appears until the switch is saved as
            // on.
            boolean isSwitchOn = ConfigPreferences.getInstance().getBoolean("smart_lock_switcher", false);

            if (isSwitchOn) {
                // Example: switch on, device not listed and overlay allowed, so the screen action
                // goes to the float-window service. If the device is listed or overlay is denied,
                // the full-screen activity opens for both screen-on and screen-off.
                if (!DeviceFilter.isInList() && OverlayPermission.isOverlayAllowed(context)) {
                    LockScreenFloatWindowService.startWithAction(context, intent.getAction());
                } else {
                    Intent launch = new Intent(context, LockScreenActivityImpl.class);
                    // A receiver's context is not an activity, so the new activity needs its own
                    // task.
                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        }
    }
}
