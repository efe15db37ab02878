/*
 * Lazily builds a Volley request queue on Volley's default HTTP stack, with a disk image cache and
 * an ImageLoader over it, apart from the queue in ApiHolder. Callers must set the public
 * appContext first. initialize swallows every failure, so a getter that still finds its object
 * null throws IllegalStateException.
 */
package com.zenralix.pslocker;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.content.Context;

public final class NetworkHolder {
    private static RequestQueue requestQueue;
    private static BitmapDiskCache imageCache;
    private static ImageLoader imageLoader;

    public static Context appContext;

    private static void initialize() {
        try {
            if (requestQueue == null) {
                // A null stack argument makes Volley choose its default HTTP stack.
                requestQueue = Volley.newRequestQueue(appContext, null);
            }
            if (imageCache == null) {
                // The image cache wraps the queue's own cache, so the queue must exist before it.
                imageCache = new BitmapDiskCache(appContext, requestQueue.getCache());
            }
            if (imageLoader == null) {
                imageLoader = new ImageLoader(requestQueue, imageCache);
            }
        } catch (Exception ignored) {
        }
    }

    public static RequestQueue getRequestQueue() {
        initialize();
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader() {
        initialize();
        if (imageLoader != null) {
            return imageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
