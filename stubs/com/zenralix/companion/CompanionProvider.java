package com.zenralix.companion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.pslocker.NotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the lock-screen provider of the companion app (com.zenralix.parallel.intl), another
 * program: it keeps the notifications and running apps of the apps inside it in memory, answers
 * the lock screen's ContentResolver.call methods, and calls the registered NotificationListener
 * binders when its list changes. Tests and the start example register it under
 * ServiceLocator.AUTHORITY and put data in with post and addRunningApp.
 */
public final class CompanionProvider extends ContentProvider {
    private final List<DALockScreenStatusBarNotification> notifications = new ArrayList<>();
    private final ArrayList<String> running = new ArrayList<>();
    private final Map<String, CharSequence> labels = new HashMap<>();
    private final Map<String, Bitmap> icons = new HashMap<>();
    private final List<NotificationListener> listeners = new ArrayList<>();

    /** Adds a notification, replacing one with the same tag, and tells the listeners. */
    public synchronized void post(DALockScreenStatusBarNotification notification) {
        removeTag(notification.tag);
        notifications.add(notification);
        tellListeners(notification);
    }

    /** Calls each listener with the posted notification, or with the whole list when it is null. */
    private void tellListeners(DALockScreenStatusBarNotification posted) {
        for (NotificationListener listener : new ArrayList<>(listeners)) {
            try {
                if (posted != null) {
                    listener.onNotificationPosted(posted);
                } else {
                    listener.onNotificationsUpdated(new ArrayList<>(notifications));
                }
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized void addRunningApp(String packageName, CharSequence label, Bitmap icon) {
        running.add(packageName);
        labels.put(packageName, label);
        icons.put(packageName, icon);
    }

    public synchronized List<DALockScreenStatusBarNotification> getNotifications() {
        return new ArrayList<>(notifications);
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "get_active_notifications":
                result.putParcelableArrayList("extra_notifications", new ArrayList<>(notifications));
                break;
            case "get_app_icon":
                result.putParcelable("extra_icon", icons.get(arg));
                break;
            case "get_app_label":
                result.putCharSequence("extra_label", labels.get(arg));
                break;
            case "get_running_packages":
                result.putStringArrayList("extra_packages", new ArrayList<>(running));
                break;
            case "register_notification":
                listeners.add(NotificationListener.Stub.asInterface(extras.getBinder("extra_notification_listener")));
                break;
            case "unregister_notification": {
                IBinder binder = extras.getBinder("extra_notification_listener");
                for (Iterator<NotificationListener> it = listeners.iterator(); it.hasNext(); ) {
                    if (it.next().asBinder() == binder) {
                        it.remove();
                    }
                }
                break;
            }
            case "cancel_notification":
                removeTag(arg);
                tellListeners(null);
                break;
            case "launch_package": {
                Intent launch = getContext().getPackageManager().getLaunchIntentForPackage(arg);
                if (launch != null) {
                    getContext().startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            }
            default:
                return null;
        }
        return result;
    }

    private void removeTag(String tag) {
        for (Iterator<DALockScreenStatusBarNotification> it = notifications.iterator(); it.hasNext(); ) {
            if (it.next().tag.equals(tag)) {
                it.remove();
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
