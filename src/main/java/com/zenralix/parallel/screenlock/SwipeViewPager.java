/*
 * A ViewPager whose touch handling can be switched off; while swiping is disabled it neither
 * intercepts nor consumes touch events, so the current page cannot be dragged.
 */
package com.zenralix.parallel.screenlock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public final class SwipeViewPager extends ViewPager {
    /**
     * Swiping starts enabled; it changes only through setSwipeEnable.
     */
    private boolean mCanSwipe = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSwipeEnable(boolean enable) {
        mCanSwipe = enable;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            // When disabled, the base class is never called and false is returned, so the touch
            // passes on unhandled. Any exception from the base handling is caught, and the event
            // is then reported as handled while swiping is on.
            return mCanSwipe && super.onTouchEvent(ev);
        } catch (Exception e) {
            return mCanSwipe;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The same gate applies to interception: disabled means children get every event, and
            // an exception falls back to the flag value.
            return mCanSwipe && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return mCanSwipe;
        }
    }
}
