/*
 * Helpers that turn raw notifications into what the lock-screen list shows. They drop entries with
 * neither a title nor text, read the title and text from the extras, choose an icon, and format a
 * post time as hours and minutes. Filtering and icon lookup each come in one form for
 * StatusBarNotification and one for DALockScreenStatusBarNotification, whose Notification and
 * package name are read as fields. Caught failures give empty text or a null drawable instead of
 * an exception.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;
import com.zenralix.parallel.screenlock.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class NotificationUtils {

    /**
     * Removes each entry whose title and text are both empty, plus every notification posted by
     * this app's own package; an entry with only a text line stays. The removal goes through
     * Iterator.remove, so the list must support it.
     */
    public static void removeEmpty(List<StatusBarNotification> notifications) {
        String packageName = App.getInstance().getPackageName();
        Iterator<StatusBarNotification> it = notifications.iterator();
        while (it.hasNext()) {
            StatusBarNotification notification = it.next();
            Notification n = notification.getNotification();
            CharSequence title = getTitle(n);
            CharSequence text = getText(n);
            boolean noTitle = TextUtils.isEmpty(title), noText = TextUtils.isEmpty(text);
            if ((noTitle && noText) || packageName.equals(notification.getPackageName())) {
                it.remove();
            }
        }
    }

    /**
     * Applies the same filter to cached lock-screen entries, but without the own-package check.
     */
    public static void removeEmptyCached(List<DALockScreenStatusBarNotification> notifications) {
        Iterator<DALockScreenStatusBarNotification> it = notifications.iterator();
        while (it.hasNext()) {
            DALockScreenStatusBarNotification lockNotification = it.next();
            Notification n = lockNotification.notification;
            CharSequence title = getTitle(n);
            CharSequence text = getText(n);
            boolean noTitle = TextUtils.isEmpty(title), noText = TextUtils.isEmpty(text);
            if ((noTitle && noText)) {
                it.remove();
            }
        }
    }

    /**
     * Returns the posting app's icon from the PackageManager when the package is found. Failing
     * that, it wraps the bitmap from ServiceLocator.IconResolver.resolve in a BitmapDrawable, and
     * it returns null when that bitmap is null too.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Drawable getNotificationIcon(DALockScreenStatusBarNotification lockNotification) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon smallIcon = lockNotification.notification.getSmallIcon();
            if (smallIcon != null) {
                drawable = smallIcon.loadDrawable(App.getInstance());
            }
        }
        try {
            drawable = App.getInstance().getPackageManager().getApplicationIcon(lockNotification.packageName);
            if (drawable != null) {
                return drawable;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Bitmap tryAnotherLargeIcon = ServiceLocator.IconResolver.resolve(lockNotification);
        if (null != tryAnotherLargeIcon) {
            drawable = new BitmapDrawable(tryAnotherLargeIcon);
            return drawable;
        }
        drawable = null;
        return drawable;
    }

    /**
     * On Android M and later, a non-null small icon wins; otherwise the posting app's icon is
     * used, and a missing package or an OutOfMemoryError gives null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static Drawable getIcon(StatusBarNotification notification) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon smallIcon = notification.getNotification().getSmallIcon();
            if (smallIcon != null) {
                return smallIcon.loadDrawable(App.getInstance());
            }
        }
        try {
            drawable = App.getInstance().getPackageManager().getApplicationIcon(notification.getPackageName());
        } catch (PackageManager.NameNotFoundException | OutOfMemoryError ignored) {
        }
        return drawable;
    }

    /**
     * Reads EXTRA_TITLE through NotificationCompat. It returns the empty default when there are no
     * extras or something is thrown, and null when the extras lack the key.
     */
    public static CharSequence getTitle(Notification notification) {
        CharSequence charSequence = "";
        try {
            Bundle bundle = NotificationCompat.getExtras(notification);
            if (bundle != null) {
                charSequence = bundle.getCharSequence(Notification.EXTRA_TITLE);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return charSequence;
    }

    /**
     * Performs the same lookup for EXTRA_TEXT, but catches only Exception, so an OutOfMemoryError
     * reaches the caller.
     */
    public static CharSequence getText(Notification notification) {
        CharSequence charSequence = "";
        try {
            Bundle bundle = NotificationCompat.getExtras(notification);
            if (bundle != null) {
                charSequence = bundle.getCharSequence(Notification.EXTRA_TEXT);
            }
        } catch (Exception e) {
        }
        return charSequence;
    }

    /**
     * The device's 24-hour setting picks HH:mm or hh:mm in the default locale and time zone; a
     * post at 14:05 shows as 14:05 or 02:05.
     */
    public static String formatTime(long when) {
        String pattern;
        if (DateFormat.is24HourFormat(App.getInstance())) {
            pattern = "HH:mm";
        } else {
            pattern = "hh:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(when));
    }

}
