/*
 * Lazily creates one shared background thread named "ad_loader", starts it, and binds a Handler to
 * its looper so callers can post ad-loading work onto that single thread.
 */
package com.zenralix.pslocker;

import android.os.Handler;
import android.os.HandlerThread;

public final class AdLoaderThread extends HandlerThread
{
    private static AdLoaderThread instance;
    public Handler handler;
    
    public static synchronized AdLoaderThread getInstance() {
        if (AdLoaderThread.instance == null) {
            (AdLoaderThread.instance = new AdLoaderThread("ad_loader")).start();
            AdLoaderThread.instance.handler = new Handler(AdLoaderThread.instance.getLooper());
        }
        return AdLoaderThread.instance;
    }
    
    private AdLoaderThread(final String name) {
        super(name);
    }
}
