/*
 * Decides when a batch of ad source requests has finished, then releases the waiting loader
 * through a one-shot latch. It runs on the loader handler, either right after any request reports
 * that it finished or after a computed delay. Each run walks the requests in order. It drops
 * finished requests, posts unstarted ones at once, and reschedules itself for the deadline of the
 * first pending request. It stops when enough ads have arrived or no requests are left, then
 * cancels the rest and counts the latch down.
 */
package com.zenralix.pslocker;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class LoadCheckTask implements AdSourceRequest.RequestListener, Runnable
{
    List<AdSourceRequest> requests;
    /**
     * The number of ads still needed, starting at expectedCount. It goes down by one for each
     * request that returns an ad.
     */
    private int remaining;
    CountDownLatch latch;
    private long startTime;
    private Handler handler;
    
    LoadCheckTask(final Handler handler, final long startTime, final int expectedCount) {
        super();
        this.requests = new ArrayList<AdSourceRequest>();
        this.remaining = 0;
        this.latch = new CountDownLatch(1);
        this.startTime = startTime;
        this.remaining = expectedCount;
        this.handler = handler;
    }
    
    @Override
    public final void run() {
        final long elapsed = SystemClock.elapsedRealtime() - this.startTime;
        Logger.logDebug("ad_sdk", "checkDelay. At:" + elapsed);
        final Iterator<AdSourceRequest> iterator = this.requests.iterator();
        boolean done = false;
        while (iterator.hasNext()) {
            final AdSourceRequest request = iterator.next();
            if (request.ad != null || request.error != null) {
                // A failed request is removed without counting. A successful one lowers remaining
                // and is removed until the count reaches 0. For example, with expectedCount 2, the
                // first ad gives 1 and is removed, and the second ad gives 0 and ends the walk.
                if (request.ad == null || --this.remaining > 0) {
                    iterator.remove();
                    continue;
                }
                done = true;
                break;
            }
            else {
                if (!request.started) {
                    // Removing the callback first keeps a request that has not started from being
                    // posted twice.
                    this.handler.removeCallbacks(request);
                    this.handler.post(request);
                }
                // The deadline is measured from the task's start. For example, a request that
                // started 100 ms in, with waitDelay 3000 and fetchDelay 500, has a deadline of
                // 2600. Once that time has passed, the request is left in the list and the walk
                // moves on.
                final long deadline = request.startTime - this.startTime + (request.waitDelay - request.fetchDelay);
                if (elapsed >= deadline) {
                    continue;
                }
                // Wait for the first pending request before checking again.
                this.scheduleCheck(this, deadline - elapsed);
                break;
            }
        }
        if (!done) {
            done = this.requests.isEmpty();
        }
        if (done) {
            Logger.logDebug("ad_sdk", "checkDelay ok.");
            // Drops any pending self-check, cancels the requests that are left, and then releases
            // loadAds.
            this.handler.removeCallbacks(this);
            this.clearRequests(this.requests);
            this.latch.countDown();
        }
    }
    
    @Override
    public final void onRequestFinished(final AdSourceRequest request) {
        // Each finished request replaces any delayed check with an immediate one, so results are
        // looked at as soon as they arrive.
        this.scheduleCheck(this, 0L);
    }
    
    private void scheduleCheck(final LoadCheckTask loadCheckTask, final long delay) {
        Logger.logDebug("ad_sdk", "post wait delay. At:" + delay);
        this.handler.removeCallbacks(loadCheckTask);
        if (delay > 0L) {
            this.handler.postDelayed(loadCheckTask, delay);
            return;
        }
        this.handler.post(loadCheckTask);
    }
    
    private void clearRequests(final List<AdSourceRequest> list) {
        Logger.logDebug("ad_sdk", "clearRequests.");
        for (final AdSourceRequest request : list) {
            this.handler.removeCallbacks(request);
            request.cancelled = true;
        }
    }
}
