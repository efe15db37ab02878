/*
 * Builds a SwipeViewPager directly on the test application, turns swiping off and sends it one
 * down event, expecting neither the intercept handler nor the touch handler to claim it.
 */
package com.zenralix.parallel.screenlock;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SwipeViewPagerTest {

    /** Once the unlock page turns swiping off, the pager passes every touch on to its pages. */
    @Test
    public void disabledPagerLeavesTouchesToItsPages() {
        SwipeViewPager pager = new SwipeViewPager(RuntimeEnvironment.getApplication());
        pager.setSwipeEnable(false);
        long now = SystemClock.uptimeMillis();
        // A single down at (10, 10) with no meta state; returning false from both handlers leaves
        // the gesture to the child views.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }
}
