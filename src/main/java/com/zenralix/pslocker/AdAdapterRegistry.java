/*
 * Maps each ad source id to the extension that supports it, filled once from the extensions given
 * to the private constructor (only MoPubExt for the shared instance). Lookups go through that map
 * to the extension's adapter creator or view binder for the source, and a source no extension
 * claims gives null.
 */
package com.zenralix.pslocker;

import com.taltevel.ads.ext.IVirgoExt;
import com.taltevel.ads.ext.MoPubExt;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The ad sources that extensions add, with their adapters and ad card binders. */
public final class AdAdapterRegistry {
    public static final AdAdapterRegistry instance = new AdAdapterRegistry(new MoPubExt());

    private final Map<Integer, IVirgoExt> extensions = new LinkedHashMap<>();
    /**
     * A live view of the map's keys, so it lists every registered source in the order first
     * inserted.
     */
    public final Collection<Integer> sourceIds = extensions.keySet();

    private AdAdapterRegistry(IVirgoExt... exts) {
        for (IVirgoExt ext : exts) {
            for (int source : ext.supportedSources()) {
                // If two extensions claim the same source, the later one replaces the earlier as
                // that source's handler.
                extensions.put(source, ext);
            }
        }
    }

    public Collection<Integer> getKeys() {
        return sourceIds;
    }

    public NetworkAdCreator getCreator(int source) {
        IVirgoExt ext = extensions.get(source);
        return ext != null ? ext.getAdNetworkAdapterCreator(source) : null;
    }

    public AdViewBinder getViewBinder(int source) {
        IVirgoExt ext = extensions.get(source);
        return ext != null ? ext.getVNativeAdController(source) : null;
    }
}
