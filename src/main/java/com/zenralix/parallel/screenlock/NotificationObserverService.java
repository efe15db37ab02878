/*
 * Listens to the system's posted and removed notifications and relays each one to callbacks
 * registered in a static list. It keeps a soft static handle to the running service so other code
 * can cancel notifications through it, and it reports whether notification access is granted. For
 * posted notifications from the downloads provider whose group key or tag mentions
 * com.android.vending, it records a per-key time, refreshed at most once an hour and only when the
 * notification has a title.
 */
package com.zenralix.parallel.screenlock;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import android.support.v4.app.NotificationManagerCompat;

import com.zenralix.pslocker.AppSupportResolver.NotificationCallback;
import com.zenralix.pslocker.NotificationUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class NotificationObserverService extends NotificationListenerService {
    /**
     * Maps a key (the ticker text, or "package-id") to the last recorded time in milliseconds. It
     * belongs to one service instance and is guarded by synchronizing on the map itself.
     */
    private final Map<String, Long> lastNotifyTimes;
    /**
     * A SoftReference can be cleared by the garbage collector when memory is low, so getInstance
     * may return null even while the service is running.
     */
    private static SoftReference<NotificationObserverService> instance;
    /**
     * Shared by every instance and touched from other threads, so every read and write
     * synchronizes on the list itself.
     */
    private static final List<NotificationCallback> listeners;

    static {
        listeners = new ArrayList<>();
    }

    public NotificationObserverService() {
        lastNotifyTimes = new HashMap<>();
    }

    public static void addListener(NotificationCallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NotificationCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static NotificationObserverService getInstance() {
        return instance != null ? instance.get() : null;
    }

    /**
     * Does nothing when no instance is available. Lollipop and later cancel by key; API 18 to 20
     * cancel by package, tag and id. Any exception is swallowed.
     */
    public static void cancelStatusBarNotification(StatusBarNotification sbn) {
        NotificationObserverService service = getInstance();
        try {
            if (service != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getInstance().cancelNotification(sbn.getKey());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getInstance().cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean isVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * True only on API 18 or later and when this app's package is in the set of enabled listener
     * packages.
     */
    public static boolean isNotificationAccessEnabled() {
        App app = App.getInstance();
        Set<String> enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(app);
        return isVersionSupported() && enabledPackages.contains(app.getPackageName());
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = new SoftReference<NotificationObserverService>(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        // Callbacks run in the order they were registered, on the listener's thread, while the
        // list lock is held.
        synchronized (listeners) {
            int n = listeners.size();
            for (int i = 0; i < n; i++) {
                listeners.get(i).onPosted(sbn);
            }
        }
        if (sbn != null && sbn.getNotification() != null) {
            // Everything after this point applies only to downloads-provider notifications; any
            // other package returns after the callbacks.
            if (!TextUtils.equals(sbn.getPackageName(), "com.android.providers.downloads")) {
                return;
            }

            String groupKey = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                groupKey = sbn.getGroupKey();
            }
            String tag = sbn.getTag();

            // Group keys exist only from Lollipop on, so older releases match on the tag alone. If
            // neither contains the store package, the method returns.
            if ((groupKey == null || !groupKey.contains("com.android.vending"))
                    && (tag == null || !tag.contains("com.android.vending"))) {
                return;
            }

            CharSequence title = NotificationUtils.getTitle(sbn.getNotification());
            String key = null;
            CharSequence tickerText = sbn.getNotification().tickerText;
            if (tickerText != null) {
                key = tickerText.toString();
            } else {
                // Without ticker text the key falls back to package and id; for example, id 7
                // gives "com.android.providers.downloads-7".
                key = String.format("%s-%d", sbn.getPackageName(), sbn.getId());
            }

            long timestamp = 0;
            synchronized (lastNotifyTimes) {
                if (lastNotifyTimes.containsKey(key)) {
                    timestamp = lastNotifyTimes.get(key);
                }
                // A missing key leaves timestamp at 0, so the first sighting is always more than
                // an hour away and gets stored. If stored at T, a post at T+30 min leaves it
                // unchanged, and one at T+61 min replaces it with the current time. abs also
                // covers a clock that has moved backwards.
                if (title != null && Math.abs(timestamp - System.currentTimeMillis()) > TimeUnit.HOURS.toMillis(1)) {
                    lastNotifyTimes.put(key, System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals go only to the callbacks; no time entry is removed.
        synchronized (listeners) {
            int n = listeners.size();
            for (int i = 0; i < n; i++) {
                listeners.get(i).onRemoved(sbn);
            }
        }
    }
}
