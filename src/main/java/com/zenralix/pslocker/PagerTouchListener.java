package com.zenralix.pslocker;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touch listener on the lock screen's pager, handed to the pages' ad rows with their ad. It
 * sees each touch first and lets every one through to the pager.
 */
public final class PagerTouchListener implements View.OnTouchListener {
    public PagerTouchListener(PageHost host) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the pager still receives every touch.
        return false;
    }
}
