/*
 * Holds a ContentResolver and the provider's Uri. Each getter sends one provider call with a fixed
 * method name and an optional package argument, then reads one value out of the returned Bundle by
 * a fixed key.
 */
package com.zenralix.pslocker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;

import java.util.List;

/**
 * Reads the notifications of the apps inside the companion app through its provider. Each read
 * gives null when the provider is missing or fails.
 */
public final class NotificationClient {
    public final ContentResolver resolver;
    public final Uri uri;

    public NotificationClient(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    public List<DALockScreenStatusBarNotification> getActiveNotifications() {
        // This method takes no argument, so null is sent.
        Bundle result = call(resolver, uri, "get_active_notifications", null);
        // A Bundle that lacks the key also yields null, since Bundle getters return null for
        // absent keys.
        return result == null ? null : result.<DALockScreenStatusBarNotification>getParcelableArrayList("extra_notifications");
    }

    public Bitmap getAppIcon(String packageName) {
        Bundle result = call(resolver, uri, "get_app_icon", packageName);
        // The parcelable is cast to Bitmap, so the provider must store a Bitmap under this key.
        return result == null ? null : (Bitmap) result.getParcelable("extra_icon");
    }

    public CharSequence getAppLabel(String packageName) {
        Bundle result = call(resolver, uri, "get_app_label", packageName);
        return result == null ? null : result.getCharSequence("extra_label");
    }

    /**
     * Extras are always null. Catching RuntimeException turns a failed or missing provider into a
     * null Bundle, which every getter maps to a null result.
     */
    static Bundle call(ContentResolver resolver, Uri uri, String method, String arg) {
        try {
            return resolver.call(uri, method, arg, null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
