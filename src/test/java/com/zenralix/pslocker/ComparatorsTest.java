/*
 * Checks that LockScreenTimeComparator and PostTimeComparator put the older notification first
 * when post times are 30 days apart, which is 2,592,000,000 ms and more than Integer.MAX_VALUE
 * (2,147,483,647); a comparison that casts the long difference to int would flip its sign there.
 */
package com.zenralix.pslocker;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.zenralix.doubleagent.service.statusbar.DALockScreenStatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {
    private static final long MONTH = TimeUnit.DAYS.toMillis(30);

    /** Post times a month apart (past an int's range in ms) still sort oldest first. */
    @Test
    public void postTimesFarApartSortOldestFirst() {
        DALockScreenStatusBarNotification old = new DALockScreenStatusBarNotification("a", "p", new Notification(), 0);
        DALockScreenStatusBarNotification recent = new DALockScreenStatusBarNotification("b", "p", new Notification(), MONTH);
        assertTrue(new LockScreenTimeComparator().compare(old, recent) < 0);

        // Given newest first, so the sort has to move the zero post time to the front.
        List<StatusBarNotification> device = Arrays.asList(sbn(MONTH), sbn(0));
        device.sort(new PostTimeComparator());
        assertTrue(device.get(0).getPostTime() == 0);
    }

    private static StatusBarNotification sbn(long when) {
        // Only the post time, the last argument, varies; package, id, user and notification are
        // the same for every call.
        return new StatusBarNotification("p", "p", 1, null, 0, 0, 0, new Notification(), Process.myUserHandle(), when);
    }
}
