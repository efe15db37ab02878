/*
 * Orders DALockScreenStatusBarNotification objects by postTime, oldest first. As a raw Comparator
 * it casts both arguments, so any other type throws ClassCastException.
 */
package com.zenralix.pslocker;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;

import java.util.Comparator;

final class LockScreenTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        final DALockScreenStatusBarNotification lhs = (DALockScreenStatusBarNotification) o1;
        final DALockScreenStatusBarNotification rhs = (DALockScreenStatusBarNotification) o2;
        return Long.compare(lhs.postTime, rhs.postTime);
    }
}
