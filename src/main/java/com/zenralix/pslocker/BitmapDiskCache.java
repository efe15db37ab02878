/*
 * Stores Volley ImageLoader bitmaps in the given Volley Cache as PNG bytes keyed by request URL,
 * and decodes them again on each hit.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;

/**
 * The image loaders' bitmap cache, kept as PNG bytes in the request queue's disk cache so loaded
 * images survive the process.
 */
public final class BitmapDiskCache implements ImageLoader.ImageCache {
    private final Cache cache;

    public BitmapDiskCache(Context context, Cache cache) {
        this.cache = cache;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Cache.Entry entry = cache.get(url);
        // A miss answers null, which makes ImageLoader fetch the image over the network.
        return entry == null ? null : BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and keeps alpha; the quality argument of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Cache.Entry entry = new Cache.Entry();
        entry.data = out.toByteArray();
        // Both TTLs at Long.MAX_VALUE mean Volley never treats the entry as expired or due for
        // refresh.
        entry.ttl = Long.MAX_VALUE;
        entry.softTtl = Long.MAX_VALUE;
        cache.put(url, entry);
    }
}
