/*
 * Lazily builds one process-wide Volley queue whose HTTPS connections trust only the certificate
 * that SslTrustHelper loads, with a disk image cache and an ImageLoader built on top of it. init
 * must run first: it stores the application context, plus the key and secret that SslTrustHelper
 * receives as its asset path and its Base64 certificate.
 */
package com.zenralix.pslocker;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.content.Context;

public final class ApiHolder {
    private static Context appContext;

    private static String apiKey;
    private static String apiSecret;
    private static SslTrustHelper sslHelper;

    static RequestQueue requestQueue;
    static BitmapDiskCache imageCache;
    static ImageLoader imageLoader;

    public static void init(Context context, String key, String secret) {
        appContext = context.getApplicationContext();
        apiKey = key;
        apiSecret = secret;
    }

    public static synchronized RequestQueue getRequestQueue() {
        try {
            if (requestQueue == null) {
                // If no trust store can be built, createSocketFactory throws and the catch only
                // logs it. The queue then stays null, so this call ends in IllegalStateException,
                // and the next call tries again.
                requestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, getSslHelper().createSocketFactory()));
            }
            if (imageCache == null) {
                imageCache = new BitmapDiskCache(appContext, requestQueue.getCache());
            }
            if (imageLoader == null) {
                imageLoader = new ImageLoader(requestQueue, imageCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static synchronized SslTrustHelper getSslHelper() {
        if (sslHelper == null) {
            sslHelper = new SslTrustHelper(appContext, apiKey, apiSecret);
        }
        return sslHelper;
    }
}
