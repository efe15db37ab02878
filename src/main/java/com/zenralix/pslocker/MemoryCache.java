/*
 * Process-wide LRU cache of up to 100 objects keyed by string. The single instance is created on
 * first access to InstanceHolder.INSTANCE.
 */
package com.zenralix.pslocker;

import android.util.LruCache;

public final class MemoryCache {
    private LruCache<String, Object> cache;

    public static final class InstanceHolder {
        public static final MemoryCache INSTANCE = new MemoryCache();
    }

    private MemoryCache() {
        // sizeOf returns 1, so the limit of 100 counts entries. Adding a 101st entry evicts the
        // one used least recently.
        this.cache = new LruCache(100) {
            @Override
            protected final int sizeOf(Object key, Object value) {
                return 1;
            }
        };
    }

    public final Object removeCached(String url) {
        return this.cache.remove(url);
    }

    public final void putCached(String url, Object value) {
        this.cache.put(url, value);
    }

    public final Object getCached(String url) {
        return this.cache.get(url);
    }
}
