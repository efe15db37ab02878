/*
 * Runs the floating lock-screen window from a service. A screen-off intent, sent through
 * startWithAction, moves the service to the foreground and passes the action on to
 * LockScreenFloatWindowImpl; screen-on does nothing here. Both static helpers target the service
 * by explicit class and ignore any exception thrown while starting or stopping it.
 */
package com.zenralix.parallel.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenralix.parallel.screenlock.LockScreenFloatWindowImpl;

public final class LockScreenFloatWindowService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // The notification id must be nonzero for startForeground, and the same id 10000 is
            // reused on every screen-off.
            startForeground(10000, new Notification());
            LockScreenFloatWindowImpl.startFloatWindow(getApplicationContext(), new Intent(action));
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {

        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so a pending screen-off is replayed.
        return Service.START_REDELIVER_INTENT;
    }

    public static void startWithAction(Context context, String action) {
        try {
            Intent data = new Intent(action);
            data.setClass(context, LockScreenFloatWindowService.class);
            context.startService(data);
        } catch (Exception e) {

        }
    }

    public static void stopFloatWindowService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, LockScreenFloatWindowService.class);
            context.stopService(intent);
        } catch (Exception e) {

        }
    }
}
