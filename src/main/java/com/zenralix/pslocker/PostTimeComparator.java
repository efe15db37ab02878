/*
 * Orders StatusBarNotification objects by getPostTime ascending, so the earliest posted comes
 * first. Both arguments are cast, so any other type throws ClassCastException.
 */
package com.zenralix.pslocker;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.Comparator;

final class PostTimeComparator implements Comparator {

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final int compare(Object lhs, Object rhs) {
        StatusBarNotification a = (StatusBarNotification) lhs;
        StatusBarNotification b = (StatusBarNotification) rhs;
        return Long.compare(a.getPostTime(), b.getPostTime());
    }
}
