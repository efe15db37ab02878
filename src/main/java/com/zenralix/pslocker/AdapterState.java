/*
 * Tracks, per source id, the last ad given to an adapter and when it arrived, so that
 * isReadyToLoad can decide whether a new load is allowed. States are created lazily in a static
 * SparseArray and are never removed. clearAdapter and resetAdapter do the same thing.
 */
package com.zenralix.pslocker;

import android.os.SystemClock;
import android.util.SparseArray;

public final class AdapterState {
    private static SparseArray<AdapterState> adapters;

    static {
        adapters = new SparseArray<>();
    }

    private long loadedAt;
    private AdItem ad;

    public static boolean isReadyToLoad(final int sourceId) {
        final AdapterState adapterState = AdapterState.getState(sourceId);
        final boolean readyToLoad;
        if (adapterState.ad == null) {
            readyToLoad = true;
        } else if (adapterState.ad.isExpired()) {
            adapterState.ad = null;
            readyToLoad = true;
        } else if (!adapterState.ad.impressed && adapterState.loadedAt > 0L && SystemClock.elapsedRealtime() - adapterState.loadedAt > 8000L) {
            adapterState.clear();
            readyToLoad = true;
        } else {
            Logger.logDebug("ad_sdk", "AdapterState.isReadyToLoad:" + false);
            readyToLoad = false;
        }
        return readyToLoad;
    }

    public static void setAd(final int sourceId, final AdItem ad) {
        final AdapterState adapterState = AdapterState.getState(sourceId);
        adapterState.clear();
        adapterState.ad = ad;
        adapterState.loadedAt = SystemClock.elapsedRealtime();
    }

    public static void clearAdapter(final int sourceId) {
        AdapterState.getState(sourceId).clear();
    }

    public static void resetAdapter(final int sourceId) {
        AdapterState.getState(sourceId).clear();
    }

    /**
     * Creates and stores a state on first use, so lookups never return null.
     */
    private static AdapterState getState(final int id) {
        AdapterState state;
        if ((state = adapters.get(id)) == null) {
            adapters.put(id, state = new AdapterState());
        }
        return state;
    }

    private void clear() {
        this.ad = null;
        this.loadedAt = 0L;
    }
}
