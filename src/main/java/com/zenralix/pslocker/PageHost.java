package com.zenralix.pslocker;

import android.content.Context;

/**
 * What a lock-screen page needs from the window or activity that shows it.
 */
public interface PageHost {
    Context getContext();

    /** Tears the whole lock screen down. */
    void finish();

    /**
     * This is the pager's touch listener, for pages to hand to their ad rows.
     */
    PagerTouchListener getAdTouchListener();
}
