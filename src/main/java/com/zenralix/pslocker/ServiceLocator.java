package com.zenralix.pslocker;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;

/**
 * Finds the companion app ({@link #PACKAGE}) and its lock-screen provider, and holds the two
 * clients that talk to that provider.
 */
public final class ServiceLocator {
    public static final String PACKAGE = "com.zenralix.parallel.intl";
    public static final String AUTHORITY = PACKAGE + ".lockscreen";
    static final Uri URI = Uri.parse("content://" + AUTHORITY);

    public static NotificationClient notificationClient;
    public static RunningAppProvider runningAppProvider;

    public enum PackageState {
        INSTALL, UNINSTALL
    }

    public interface SupportStatusListener {
        void onStatusChanged(SupportStatus status);
    }

    /**
     * Called where the program starts: makes the clients, and tells listener the new support state
     * each time the companion app is installed, replaced or removed.
     */
    public static void init(Context context, final SupportStatusListener listener) {
        notificationClient = new NotificationClient(context.getContentResolver(), URI);
        runningAppProvider = new RunningAppProvider(context.getContentResolver(), URI);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null && PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
                    listener.onStatusChanged(AppSupportResolver.getSupportState());
                }
            }
        }, filter);
    }

    public static PackageState getPackageState(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return PackageState.INSTALL;
        } catch (PackageManager.NameNotFoundException e) {
            return PackageState.UNINSTALL;
        }
    }

    /** An installed companion supports the lock screen once it answers on the provider. */
    public static boolean isSupported(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(URI);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    public static final class IconResolver {
        /** The notification's large icon, else the posting app's icon as the companion has it. */
        public static Bitmap resolve(DALockScreenStatusBarNotification notification) {
            Bitmap icon = notification.notification.largeIcon;
            return icon != null ? icon : notificationClient.getAppIcon(notification.packageName);
        }
    }
}
