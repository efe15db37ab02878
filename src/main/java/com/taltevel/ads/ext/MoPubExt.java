/*
 * Registers one ad network for four source numbers; every source shares a single adapter creator,
 * source 27 gets the banner binder and the other sources get the native binder.
 */
package com.taltevel.ads.ext;

import android.content.Context;

import com.zenralix.pslocker.AdAdapterProvider;
import com.zenralix.pslocker.AdViewBinder;
import com.zenralix.pslocker.MoPubBannerAdapter;
import com.zenralix.pslocker.NativeAdRenderer;
import com.zenralix.pslocker.NetworkAdCreator;

/** The MoPub extension: native (16), interstitial (17), banner (27) and rewarded video (28). */
public final class MoPubExt implements IVirgoExt {
    private final NetworkAdCreator creator = new AdAdapterProvider();
    private final AdViewBinder nativeRenderer = new NativeAdRenderer();
    private final AdViewBinder bannerRenderer = new MoPubBannerAdapter.MoPubBannerRenderer();

    @Override
    public int[] supportedSources() {
        return new int[] {16, 17, 27, 28};
    }

    @Override
    public NetworkAdCreator getAdNetworkAdapterCreator(int source) {
        return creator;
    }

    @Override
    public AdViewBinder getVNativeAdController(int source) {
        // Any source other than 27, including one not listed in supportedSources, gets the native
        // binder.
        return source == 27 ? bannerRenderer : nativeRenderer;
    }

    @Override
    public void init(Context context) {
        // MoPub needs no set-up before its first load.
    }
}
