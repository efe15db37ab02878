package com.zenralix.pslocker;

import android.content.Context;

public final class ApiHolder {
    private static Context appContext;

    private static String apiKey;
    private static String apiSecret;
    private static SslTrustHelper sslHelper;

    private static RequestQueue requestQueue;
    private static DiskCache2 imageCache;
    private static DisplayOptions imageLoader;

    /**
     * Must run before getRequestQueue or getSslHelper. Keeping the application context stops these
     * statics from holding an activity.
     */
    public static void init(Context context, String key, String secret) {
        appContext = context.getApplicationContext();
        apiKey = key;
        apiSecret = secret;
    }

    public static RequestQueue getRequestQueue() {
        try {
            if (requestQueue == null) {
                // The HTTP stack uses the certificate-pinned socket factory. If the helper has no
                // key store, the exception is printed and this getter throws
                // IllegalStateException.
                requestQueue = Volley.newRequestQueue(appContext, new SslHttpStack2(null, getSslHelper().createSocketFactory()));
            }
            if (imageCache == null) {
                imageCache = new DiskCache2(appContext, requestQueue.cache);
            }
            if (imageLoader == null) {
                imageLoader = new DisplayOptions(requestQueue, imageCache);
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
            // The stored key is used as the certificate asset path and the secret as the Base64
            // fallback certificate.
            sslHelper = new SslTrustHelper(appContext, apiKey, apiSecret);
        }
        return sslHelper;
    }
}
